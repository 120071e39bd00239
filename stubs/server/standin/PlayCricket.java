// Stand-in for Play-Cricket's SOAP web service (the test service this non-production build talks
// to), which can't be had here: Sites.asmx GroupSearch, and Fixtures.asmx FixtureSearch,
// GetFixtureXML and UploadFixtureXML, answered from the clubs, teams, players and fixtures it holds
// in memory. These are entered as the service's league administrators enter them, through its own
// admin route (/playcricket/admin/...). An upload is kept with its fixture. Sign-in is a plain
// stand-in: any non-empty user name and password. The app reaches it through
// XMLParser.PLAY_CRICKET_URL, whose non-production base URL comes from the system property
// crichq.playcricket.server (default http://localhost:8089).
package standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import static standin.StandInServer.Call;
import static standin.StandInServer.Reply;
import static standin.StandInServer.containsIgnoreCase;
import static standin.StandInServer.invalid;
import static standin.StandInServer.notFound;
import static standin.StandInServer.obj;

/**
 * A response's result is an XML document sent as the text of its Result element, so the app
 * receives it entity-escaped and un-escapes the whole response (XMLParser.decodeXML) before
 * parsing. The test service writes a fixture list's dates day first (dd/MM/yyyy); a fixture's own
 * dates are yyyy-MM-dd.
 */
final class PlayCricket {

    private static final String NS = "http://www.play-cricket.com/webservices/";
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final DateTimeFormatter LIST_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * The result types a league's fixtures can end with, by their pcid (index + 1).
     */
    private static final List<String> RESULT_TYPES =
            Arrays.asList("Won", "Lost", "Tied", "Drawn", "Abandoned", "Cancelled", "Conceded");
    private static final int SELECTED_PLAYERS = 1;
    private static final int TEAM_PLAYERS = 2;
    private static final int CLUB_PLAYERS = 3;

    private static final class Club {
        long pcid;
        String name;
        String county;
    }

    private static final class Team {
        long pcid;
        Club club;
        String name;
    }

    private static final class Player {
        long pcid;
        Club club;
        Team team;
        String firstName;
        String lastName;
    }

    private static final class Fixture {
        long pcid;
        LocalDate date;
        String time;
        Team home;
        Team away;
        String type;
        String competition;
        String section;
        int innings;
        boolean registrationRequired;
        List<Long> homePlayers;
        List<Long> awayPlayers;
        /**
         * What the last upload said of the result, or null.
         */
        ObjectNode result;
    }

    private final StandInServer server;
    private final Map<Long, Club> clubs = new LinkedHashMap<>();
    private final Map<Long, Team> teams = new LinkedHashMap<>();
    private final Map<Long, Player> players = new LinkedHashMap<>();
    private final Map<Long, Fixture> fixtures = new LinkedHashMap<>();

    PlayCricket(StandInServer server) {
        this.server = server;
    }

    // ---- the admin route ---------------------------------------------------------------------

    /**
     * POST /playcricket/admin/{clubs|teams|players|fixtures}, a form as the administrators' pages
     * post it; answers the new pcid. Clubs: name, county. Teams: club, name. Players: club, team
     * (optional), firstName, lastName. Fixtures: home, away (team pcids), date (yyyy-MM-dd), time,
     * type, competition, section, innings (default 1), registrationRequired (1 or 0), homePlayers
     * and awayPlayers (the selected players' pcids, comma-separated).
     */
    Reply enter(Call call) {
        Map<String, String> form = form(call.body);
        long pcid = server.nextId();
        switch (call.part(1)) {
            case "clubs":
                Club club = new Club();
                club.pcid = pcid;
                club.name = required(form, "name");
                club.county = form.getOrDefault("county", "");
                clubs.put(pcid, club);
                break;
            case "teams":
                Team team = new Team();
                team.pcid = pcid;
                team.club = held(clubs, form.get("club"));
                team.name = required(form, "name");
                teams.put(pcid, team);
                break;
            case "players":
                Player player = new Player();
                player.pcid = pcid;
                player.club = held(clubs, form.get("club"));
                player.team = form.containsKey("team") ? held(teams, form.get("team")) : null;
                player.firstName = required(form, "firstName");
                player.lastName = required(form, "lastName");
                players.put(pcid, player);
                break;
            default:
                Fixture fixture = new Fixture();
                fixture.pcid = pcid;
                fixture.home = held(teams, form.get("home"));
                fixture.away = held(teams, form.get("away"));
                fixture.date = LocalDate.parse(required(form, "date"));
                fixture.time = form.getOrDefault("time", "");
                fixture.type = form.getOrDefault("type", "");
                fixture.competition = form.getOrDefault("competition", "");
                fixture.section = form.getOrDefault("section", "");
                fixture.innings = Integer.parseInt(form.getOrDefault("innings", "1"));
                fixture.registrationRequired = "1".equals(form.get("registrationRequired"));
                fixture.homePlayers = selected(form.get("homePlayers"), fixture.home);
                fixture.awayPlayers = selected(form.get("awayPlayers"), fixture.away);
                fixtures.put(pcid, fixture);
                break;
        }
        return Reply.text(201, "text/plain; charset=utf-8", Long.toString(pcid));
    }

    /**
     * GET /playcricket/admin/fixtures/{pcid}: the fixture as the administrators see it, with the
     * result last uploaded for it (null before any).
     */
    Reply fixture(Call call) {
        Fixture fixture = fixtures.get(call.id(1));
        if (fixture == null) {
            throw notFound();
        }
        ObjectNode body = obj();
        body.put("pcid", fixture.pcid);
        body.put("date", fixture.date.toString());
        body.put("home", fixture.home.club.name + " " + fixture.home.name);
        body.put("away", fixture.away.club.name + " " + fixture.away.name);
        body.set("result", fixture.result);
        return Reply.ok(body);
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String required(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw invalid(name + " is required.");
        }
        return value;
    }

    private static <T> T held(Map<Long, T> items, String pcid) {
        T item = pcid == null ? null : items.get(Long.parseLong(pcid));
        if (item == null) {
            throw invalid("No such pcid: " + pcid);
        }
        return item;
    }

    private List<Long> selected(String pcids, Team team) {
        List<Long> selected = new ArrayList<>();
        if (pcids != null && !pcids.isEmpty()) {
            for (String pcid : pcids.split(",")) {
                Player player = held(players, pcid.trim());
                if (player.club != team.club) {
                    throw invalid(player.firstName + " " + player.lastName + " is not of " + team.club.name + ".");
                }
                selected.add(player.pcid);
            }
        }
        return selected;
    }

    // ---- the SOAP service --------------------------------------------------------------------

    /**
     * POST /webservice/{Sites|Fixtures}.asmx: the operation is the element in the SOAP body, which
     * must be the one the SOAPAction header names.
     */
    Reply soap(Call call) {
        Element operation;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(call.body));
            NodeList bodies = request.getElementsByTagNameNS(SOAP, "Body");
            operation = bodies.getLength() == 0 ? null : firstElement(bodies.item(0));
        } catch (Exception e) {
            return fault("soap:Client", "The request is not a SOAP envelope: " + e.getMessage());
        }
        String action = call.header("SOAPAction");
        String name = operation == null ? "" : operation.getLocalName();
        if (action == null || !action.replace("\"", "").equals(NS + name)) {
            return fault("soap:Client", "SOAPAction " + action + " does not name the body's " + name + ".");
        }
        String result;
        switch (call.part(1) + "/" + name) {
            case "Sites/GroupSearch":
                result = groupSearch(value(operation, "countyId"), value(operation, "keyWord"));
                break;
            case "Fixtures/FixtureSearch":
                result = fixtureSearch(operation);
                break;
            case "Fixtures/GetFixtureXML":
                result = getFixtureXml(value(operation, "fixtureIdsXml"));
                break;
            case "Fixtures/UploadFixtureXML":
                result = uploadFixtureXml(operation);
                break;
            default:
                return fault("soap:Client", call.part(1) + ".asmx has no operation " + name + ".");
        }
        return Reply.text(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>"
                + "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + escape(result)
                + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>");
    }

    private static Reply fault(String code, String message) {
        return Reply.text(500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body><soap:Fault>"
                + "<faultcode>" + code + "</faultcode><faultstring>" + escape(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>");
    }

    /**
     * The groups (clubs) whose name holds the key word, of the county when one is given.
     */
    private String groupSearch(String countyId, String keyWord) {
        StringBuilder xml = new StringBuilder("<Play-Cricket><Groups>");
        for (Club club : clubs.values()) {
            if (containsIgnoreCase(club.name, keyWord) && (countyId.isEmpty() || countyId.equalsIgnoreCase(club.county))) {
                xml.append("<Group pcid=\"").append(club.pcid).append("\">");
                element(xml, "Name", club.name);
                element(xml, "AddressCounty", club.county);
                xml.append("</Group>");
            }
        }
        return xml.append("</Groups></Play-Cricket>").toString();
    }

    /**
     * The site's (club's) fixtures from fromDate to toDate (yyyy-MM-dd), of the fixture type and
     * the sub group (team) when given.
     */
    private String fixtureSearch(Element operation) {
        long siteId = Long.parseLong(value(operation, "siteId"));
        LocalDate from = LocalDate.parse(value(operation, "fromDate"));
        LocalDate to = LocalDate.parse(value(operation, "toDate"));
        String type = value(operation, "fixtureType");
        String subGroup = value(operation, "subGroupId");
        StringBuilder xml = new StringBuilder("<Play-Cricket><Fixtures>");
        for (Fixture fixture : fixtures.values()) {
            boolean ofSite = fixture.home.club.pcid == siteId || fixture.away.club.pcid == siteId;
            boolean ofSubGroup = subGroup.isEmpty() || subGroup.equals(Long.toString(fixture.home.pcid))
                    || subGroup.equals(Long.toString(fixture.away.pcid));
            if (ofSite && ofSubGroup && !fixture.date.isBefore(from) && !fixture.date.isAfter(to)
                    && (type.isEmpty() || type.equalsIgnoreCase(fixture.type))) {
                xml.append("<Fixture pcid=\"").append(fixture.pcid).append("\">");
                element(xml, "FixtureDate", LIST_DATE.format(fixture.date));
                element(xml, "FixtureTime", fixture.time);
                element(xml, "HomeClub", fixture.home.club.name);
                element(xml, "HomeTeam", fixture.home.name);
                element(xml, "AwayClub", fixture.away.club.name);
                element(xml, "AwayTeam", fixture.away.name);
                element(xml, "FixtureType", fixture.type);
                element(xml, "Competition", fixture.competition);
                element(xml, "CompetitionSection", fixture.section);
                element(xml, "RegistrationRequired", fixture.registrationRequired ? "1" : "0");
                xml.append("</Fixture>");
            }
        }
        return xml.append("</Fixtures></Play-Cricket>").toString();
    }

    /**
     * The asked fixtures with their rules, dates, two teams and the players of the asked list
     * (1 selected, 2 the team's, 3 the club's, 4 the league's), each marked whether selected.
     */
    private String getFixtureXml(String fixtureIdsXml) {
        StringBuilder xml = new StringBuilder("<Play-Cricket><Fixtures>");
        NodeList asked = parse(fixtureIdsXml).getElementsByTagName("Fixture");
        for (int i = 0; i < asked.getLength(); i++) {
            Element ask = (Element) asked.item(i);
            Fixture fixture = fixtures.get(Long.parseLong(ask.getAttribute("pcid")));
            if (fixture == null) {
                element(xml, "Error", "Fixture " + ask.getAttribute("pcid") + " not found");
                continue;
            }
            int list = Integer.parseInt(ask.getAttribute("playerlist"));
            xml.append("<Fixture pcid=\"").append(fixture.pcid).append("\"><Rules>");
            element(xml, "NumberInnings", Integer.toString(fixture.innings));
            xml.append("</Rules><FixtureDates>");
            element(xml, "FixtureDate", fixture.date.toString());
            xml.append("</FixtureDates><Teams>");
            team(xml, fixture.home, true, fixture.homePlayers, list);
            team(xml, fixture.away, false, fixture.awayPlayers, list);
            xml.append("</Teams><ResultTypes>");
            for (int r = 0; r < RESULT_TYPES.size(); r++) {
                xml.append("<ResultType pcid=\"").append(r + 1).append("\">").append(escape(RESULT_TYPES.get(r)))
                        .append("</ResultType>");
            }
            xml.append("</ResultTypes></Fixture>");
        }
        return xml.append("</Fixtures></Play-Cricket>").toString();
    }

    private void team(StringBuilder xml, Team team, boolean home, List<Long> selected, int list) {
        xml.append("<Team pcid=\"").append(team.pcid).append("\">");
        element(xml, "Name", team.name);
        element(xml, "IsHomeTeam", Boolean.toString(home));
        xml.append("<Club pcid=\"").append(team.club.pcid).append("\">").append(escape(team.club.name)).append("</Club><Players>");
        for (Player player : players.values()) {
            boolean listed = list == SELECTED_PLAYERS ? selected.contains(player.pcid)
                    : list == TEAM_PLAYERS ? player.team == team || selected.contains(player.pcid)
                    : list != CLUB_PLAYERS || player.club == team.club;
            if (listed) {
                xml.append("<Player>");
                element(xml, "pcid", Long.toString(player.pcid));
                element(xml, "FirstName", player.firstName);
                element(xml, "LastName", player.lastName);
                element(xml, "Selected", Boolean.toString(selected.contains(player.pcid)));
                xml.append("</Player>");
            }
        }
        xml.append("</Players></Team>");
    }

    /**
     * Keeps each uploaded fixture's result (its result type and each team's toss and innings) with
     * the fixture; an Error for a sign-in without name or password, or for a fixture not held.
     */
    private String uploadFixtureXml(Element operation) {
        if (value(operation, "userName").isEmpty() || value(operation, "passWord").isEmpty()) {
            return "<Play-Cricket><Error>User not found</Error></Play-Cricket>";
        }
        // The app puts the document into fixturesXml as it is, not escaped; a client that escapes it
        // sends it as text.
        Element xmlHolder = (Element) operation.getElementsByTagName("fixturesXml").item(0);
        Element document = firstElement(xmlHolder);
        NodeList uploaded = (document != null ? document : parse(xmlHolder.getTextContent()).getDocumentElement())
                .getElementsByTagName("Fixture");
        StringBuilder xml = new StringBuilder("<Play-Cricket><Fixtures>");
        for (int i = 0; i < uploaded.getLength(); i++) {
            Element upload = (Element) uploaded.item(i);
            Fixture fixture = fixtures.get(Long.parseLong(upload.getAttribute("pcid")));
            if (fixture == null) {
                element(xml, "Error", "Fixture " + upload.getAttribute("pcid") + " not found");
                continue;
            }
            Element result = (Element) upload.getElementsByTagName("Result").item(0);
            ObjectNode kept = obj();
            int type = result.getAttribute("pcid").isEmpty() ? 0 : Integer.parseInt(result.getAttribute("pcid"));
            if (type < 0 || type > RESULT_TYPES.size()) {
                element(xml, "Error", "Result type " + type + " not found");
                continue;
            }
            kept.put("type", type == 0 ? null : RESULT_TYPES.get(type - 1));
            ArrayNode teamResults = kept.putArray("teams");
            NodeList teamElements = result.getElementsByTagName("TeamResult");
            for (int t = 0; t < teamElements.getLength(); t++) {
                Element teamResult = (Element) teamElements.item(t);
                Team team = teams.get(Long.parseLong(teamResult.getAttribute("pcid")));
                ObjectNode entry = teamResults.addObject();
                entry.put("team", team == null ? teamResult.getAttribute("pcid") : team.club.name + " " + team.name);
                entry.put("wonToss", Boolean.parseBoolean(value(teamResult, "WonToss")));
                ArrayNode innings = entry.putArray("innings");
                NodeList inningsElements = teamResult.getElementsByTagName("AnInnings");
                for (int n = 0; n < inningsElements.getLength(); n++) {
                    Element anInnings = (Element) inningsElements.item(n);
                    innings.add(value(anInnings, "Runs") + "/" + value(anInnings, "Wickets") + " ("
                            + value(anInnings, "Overs") + " ov)");
                }
            }
            kept.put("xml", serialize(upload));
            fixture.result = kept;
            xml.append("<Fixture pcid=\"").append(fixture.pcid).append("\">");
            element(xml, "Status", "Uploaded");
            xml.append("</Fixture>");
        }
        return xml.append("</Fixtures></Play-Cricket>").toString();
    }

    // ---- XML helpers -------------------------------------------------------------------------

    private static Document parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw invalid("Not XML: " + e.getMessage());
        }
    }

    private static String serialize(Element element) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) child;
            }
        }
        return null;
    }

    /**
     * The text of the first descendant of that name; empty when there is none.
     */
    private static String value(Element parent, String name) {
        NodeList found = parent.getElementsByTagName(name);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }

    private static void element(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
