/*
 * Talks to a remote SOAP web service over HTTP POST. Each public search, fetch or upload method
 * fills a format-string envelope, sends it through getXmlFromUrl, and parses the reply into a DOM.
 * getXmlFromUrl unescapes the reply body before it is parsed, so markup that arrived as escaped
 * text becomes real elements that getElementsByTagName can find. Results come back as Group or
 * PlayCricketFixture arrays, a single Fixture element, or an EcbResponse holding the XML, the HTTP
 * status and any Error text. Every member is static, and no state carries over between calls.
 */
package nz.co.dalrelin.android.crichq.playcricket;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.helpers.StringHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {
    public static final String FIXTURE_TAG = "Fixture";
    public static final String GROUP_TAG = "Group";
    private static final String GROUP_TYPE_CLUBS = "603";
    private static final String GROUP_TYPE_COUNTY_BOARDS = "602";
    private static final String GROUP_TYPE_COMPETITIONS = "608";
    /**
     * Sets where the fixture search window starts, counted in days from today: 7 days back in
     * production and 365 days back otherwise. The end of the window is the fixed offset on the
     * following line.
     */
    public static final int FROM_DATE_DAYS_OFFSET = Constants.IS_PRODUCTION_RELEASE ? -7 : -365;
    public static final int TO_DATE_DAYS_OFFSET = 21;
    public static final String ERROR_TAG = "Error";
    public static final String FIXTURE_DATE_TAG = "FixtureDate";
    public static final String RESULT_TYPE_TAG = "ResultType";
    private static final String DATE_yyyyMMdd_WITH_HYPHEN = "yyyy-MM-dd";
    private static final String HEADER_SOAP_ACTION = "SOAPAction";
    private static final String MIME_XML = "text/xml";
    private static final String ENCODING = "UTF-8";
    private static final String lessThanChar = "&lt;";
    private static final String greaterThanChar = "&gt;";
    private static final String andChar = "&amp;";
    /**
     * Base address of the non-production server. It can be overridden with the
     * crichq.playcricket.server system property and otherwise falls back to a local port.
     */
    public static final String PLAY_CRICKET_TEST_URL = System.getProperty("crichq.playcricket.server", "http://localhost:8089");
    public static final String PLAY_CRICKET_PRODUCTION_URL = "http://www.play-cricket.com";
    public static final String PLAY_CRICKET_SOAP_ACTION_HOST = "http://www.play-cricket.com";
    // This is the web service to use by default
    public static final String PLAY_CRICKET_URL = (Constants.IS_PRODUCTION_RELEASE ? PLAY_CRICKET_PRODUCTION_URL : PLAY_CRICKET_TEST_URL);
    /**
     * Group searches go to the Sites endpoint, while fixture search, fetch and upload all use the
     * Fixtures endpoint.
     */
    public static final String PLAY_CRICKET_SITES_URL = PLAY_CRICKET_URL + "/webservice/Sites.asmx";
    public static final String PLAY_CRICKET_FIXTURES_URL = PLAY_CRICKET_URL + "/webservice/Fixtures.asmx";
    /**
     * SOAP action headers are always built from the production host, even when requests go to the
     * test server.
     */
    public static final String PLAY_CRICKET_GROUP_SEARCH_SOAP_ACTION = PLAY_CRICKET_SOAP_ACTION_HOST + "/webservices/GroupSearch";
    public static final String PLAY_CRICKET_FIXTURE_SEARCH_SOAP_ACTION = PLAY_CRICKET_SOAP_ACTION_HOST + "/webservices/FixtureSearch";
    public static final String PLAY_CRICKET_GET_FIXTURE_XML_SOAP_ACTION = PLAY_CRICKET_SOAP_ACTION_HOST + "/webservices/GetFixtureXML";
    public static final String PLAY_CRICKET_UPLOAD_FIXTURE_XML_SOAP_ACTION = PLAY_CRICKET_SOAP_ACTION_HOST + "/webservices/UploadFixtureXML";
    // Player types to fetch for the fixture squad (last argument of GET_FIXTURE_XML_ENVELOPE)
    public static final int PLAY_CRICKET_GET_FIXTURE_SELECTED_PLAYERS = 1;
    public static final int PLAY_CRICKET_GET_FIXTURE_TEAM_PLAYERS = 2;
    public static final int PLAY_CRICKET_GET_FIXTURE_CLUB_PLAYERS = 3;
    public static final int PLAY_CRICKET_GET_FIXTURE_LEAGUE_PLAYERS = 4;
    /**
     * Every operation body is wrapped between this start and the matching end fragment.
     */
    public static final String SOAP_ENVELOPE_START = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
            "<soap:Body>";
    public static final String SOAP_ENVELOPE_END = "</soap:Body>" +
            "</soap:Envelope>";
    /**
     * String.format fills the %s slots in the order they appear. Elements left empty, such as
     * countyId, are sent blank.
     */
    public static final String GROUP_SEARCH_ENVELOPE = SOAP_ENVELOPE_START +
            "<GroupSearch xmlns=\"http://www.play-cricket.com/webservices/\">" +
            "<countyId></countyId>" +
            "<keyWord>%s</keyWord>" +
            "</GroupSearch>" +
            SOAP_ENVELOPE_END;
    public static final String FIXTURE_SEARCH_ENVELOPE = SOAP_ENVELOPE_START +
            "<FixtureSearch xmlns=\"http://www.play-cricket.com/webservices/\">" +
            "<siteId>%s</siteId>" +
            "<fromDate>%s</fromDate>" +
            "<toDate>%s</toDate>" +
            "<fixtureType></fixtureType>" +
            "<subGroupId></subGroupId>" +
            "</FixtureSearch>" +
            SOAP_ENVELOPE_END;
    /**
     * The inner request is itself XML, written already escaped as text inside fixtureIdsXml. %s
     * takes the fixture id and %d takes one of the player list constants 1 to 4.
     */
    public static final String GET_FIXTURE_XML_ENVELOPE = SOAP_ENVELOPE_START +
            "<GetFixtureXML xmlns=\"http://www.play-cricket.com/webservices/\">" +
            "<fixtureIdsXml xsi:type=\"xsd:string\">&lt;Play-Cricket&gt;" +
            "&lt;Fixtures&gt;" +
            "&lt;Fixture pcid=&quot;%s&quot; playerlist=&quot;%d&quot;&gt;&lt;/Fixture&gt;" +
            "&lt;/Fixtures&gt;" +
            "&lt;/Play-Cricket&gt;</fixtureIdsXml>" +
            "</GetFixtureXML>" +
            SOAP_ENVELOPE_END;
    /**
     * Username and password are escaped by the caller of String.format, but fixturesXml receives
     * the match XML exactly as given.
     */
    public static final String UPLOAD_FIXTURE_XML_ENVELOPE = SOAP_ENVELOPE_START +
            "<UploadFixtureXML xmlns=\"http://www.play-cricket.com/webservices/\">" +
            "<userName>%s</userName>" +
            "<passWord>%s</passWord>" +
            "<fixturesXml xsi:type=\"xsd:string\">%s</fixturesXml>" +
            "</UploadFixtureXML>" +
            SOAP_ENVELOPE_END;
    public static final String CDATA_START_TAG = "<![CDATA[";
    public static final String CDATA_END_TAG = "]]>";
    /**
     * Both values are in milliseconds, so the connect limit and the read limit are 60 seconds
     * each.
     */
    public static final int PLAY_CRICKET_CONNECTION_TIMEOUT = 60000;
    public static final int PLAY_CRICKET_WAIT_RESPONSE_TIMEOUT = 60000;
    public static final String PLAY_CRICKET_USER_NOT_FOUND_ERROR = "User not found";

    public XMLParser() {
    }

    /**
     * Method to send the specified xml request to the specified url and soap action, returning the
     * result parsed into an EcbResponse object and the status code from the http call
     *
     * @param url         - the fully qualified url to send the xml
     * @param soapAction  - the soap action to send in the header
     * @param xmlToSend   - the xml to send
     * @return EcbResponse
     * @throws IOException
     */
    @NotNull
    public static XMLParser.EcbResponse getXmlFromUrl(String url, String soapAction, String xmlToSend)
            throws IOException {
        // A new client is built for every call, with both timeouts set and Nagle's algorithm
        // turned off.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, PLAY_CRICKET_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, PLAY_CRICKET_WAIT_RESPONSE_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader(HEADER_SOAP_ACTION, soapAction);
        // Mask the password so it never ends up in the log
        String loggedRequest = xmlToSend == null ? null
                : xmlToSend.replaceAll("(?s)<passWord>.*?</passWord>", "<passWord>***</passWord>");
        LogManager.d(XMLParser.class, "PC Request: " + loggedRequest);

        // The body is sent as UTF-8 with a text/xml content type.
        StringEntity formEntity = new StringEntity(xmlToSend, ENCODING);
        formEntity.setContentEncoding(ENCODING);
        formEntity.setContentType(MIME_XML);
        httpPost.setEntity(formEntity);

        HttpResponse httpResponse = httpClient.execute(httpPost);
        HttpEntity httpEntity = httpResponse.getEntity();
        // The whole response body is read into memory. It is unescaped before logging and parsing,
        // so both see the decoded markup.
        StringBuilder xml = new StringBuilder(EntityUtils.toString(httpEntity));
        XMLParser.decodeXML(xml);
        LogManager.printLongLog(XMLParser.class, "PC Result: " + xml);
        // A non-success status does not throw; callers read it from the returned EcbResponse.
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        LogManager.d(XMLParser.class, "PC Status Code: " + statusCode);

        return new XMLParser.EcbResponse(xml, statusCode);
    }

    /**
     * &amp; is replaced last so that a single decode round is kept. For example, &amp;lt; has no
     * &lt; to match in the first two passes, then becomes the literal text &lt; rather than
     * turning into <.
     */
    public static void decodeXML(@NotNull StringBuilder xml) {
        StringHelper.replaceAll(xml, lessThanChar, '<');
        StringHelper.replaceAll(xml, greaterThanChar, '>');
        StringHelper.replaceAll(xml, andChar, '&');
    }

    /**
     * & is escaped first, so the ampersands introduced by &lt; and &gt; are not escaped a second
     * time. For example, a<b&c becomes a&lt;b&amp;c.
     */
    public static void encodeXML(@NotNull StringBuilder xml) {
        StringHelper.replaceAll(xml, '&', andChar);
        StringHelper.replaceAll(xml, '<', lessThanChar);
        StringHelper.replaceAll(xml, '>', greaterThanChar);
    }

    // Escapes a value for use as element text in a request envelope
    @Nullable
    private static String escapeXmlValue(@Nullable String value) {
        // A null value passes through, and String.format then writes the text null into the
        // envelope.
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value);
        encodeXML(escaped);
        return escaped.toString();
    }

    public static Document getDomElement(@NotNull StringBuilder xml) throws ParserConfigurationException, SAXException, IOException {
        // A fresh builder is made for each parse. The default factory is not namespace-aware, so
        // tag lookups match literal names such as Fixture or Error.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml.toString()));
        return db.parse(is);
    }

    public static String getValue(@NotNull Element item, String tagName) {
        // This searches all descendants of item, not just its direct children, and reads the first
        // match. If there is no match, item(0) is null and the result is an empty string.
        NodeList n = item.getElementsByTagName(tagName);
        return XMLParser.getElementValue(n.item(0));
    }

    public static Long getLong(@NotNull Element item, String tagName) throws NumberFormatException {
        // A missing or empty tag yields an empty string, which parseLong rejects with
        // NumberFormatException.
        return Long.parseLong(getValue(item, tagName));
    }

    /**
     * Returns only the first text or CDATA child, and an empty string when elem is null or has no
     * such child. For example, an element holding a line break followed by CDATA x returns the
     * line break, not x.
     */
    public static String getElementValue(@Nullable Node elem) {
        Node child;
        String elementValue = "";
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                        elementValue = child.getNodeValue();
                        break;
                    }
                }
            }
        }

        return elementValue;
    }

    @NotNull
    public static Group[] playCricketGroupSearch(String keyword) throws IOException, ParserConfigurationException, SAXException {
        // The keyword is escaped before it is placed in the envelope. The result has one Group per
        // matching element in document order, and it is an empty array when there are none.
        String envelope = String.format(GROUP_SEARCH_ENVELOPE, escapeXmlValue(keyword));
        EcbResponse response = getXmlFromUrl(PLAY_CRICKET_SITES_URL, PLAY_CRICKET_GROUP_SEARCH_SOAP_ACTION, envelope);
        NodeList nl = getDomElement(response.getXml()).getElementsByTagName(GROUP_TAG);
        int numGroups = nl.getLength();
        Group[] groups = new Group[numGroups];

        for(int i = 0; i < numGroups; i++) {
            Element e = (Element) nl.item(i);
            Group group = new Group(e);
            groups[i] = group;
        }

        return groups;
    }

    @NotNull
    public static PlayCricketFixture[] playCricketFixtureSearch(String siteId) throws IOException, ParserConfigurationException, SAXException {
        // Locale.US keeps the yyyy-MM-dd output in ASCII digits whatever the device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_yyyyMMdd_WITH_HYPHEN, Locale.US);

        // A separate Calendar is taken for each bound because add changes it in place. In
        // production the window runs from 7 days ago to 21 days ahead, which is 28 days in all.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, FROM_DATE_DAYS_OFFSET);
        String fromDate = dateFormat.format(date.getTime());

        date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, TO_DATE_DAYS_OFFSET);
        String toDate = dateFormat.format(date.getTime());

        // siteId is inserted as given, without escaping.
        String envelope = String.format(FIXTURE_SEARCH_ENVELOPE, siteId, fromDate, toDate);
        EcbResponse response = getXmlFromUrl(PLAY_CRICKET_FIXTURES_URL, PLAY_CRICKET_FIXTURE_SEARCH_SOAP_ACTION, envelope);
        NodeList nl = getDomElement(response.getXml()).getElementsByTagName(FIXTURE_TAG);
        int numFixtures = nl.getLength();
        PlayCricketFixture[] fixtures = new PlayCricketFixture[numFixtures];

        for(int i = 0; i < numFixtures; i++) {
            Element fixtureElement = (Element) nl.item(i);
            PlayCricketFixture fixture = new PlayCricketFixture(fixtureElement);
            fixtures[i] = fixture;

        }

        return fixtures;
    }

    @NotNull
    public static Element getFixtureXMLTeamPlayers(String fixtureId) throws ParserConfigurationException, SAXException, IOException {
        // Asks for the fixture with player list type 2, the team players.
        return playCricketGetFixtureXML(fixtureId, PLAY_CRICKET_GET_FIXTURE_TEAM_PLAYERS);
    }

    @NotNull
    public static Element getFixtureXMLClubPlayers(String fixtureId) throws ParserConfigurationException, SAXException, IOException {
        // Same request as the team variant, but with player list type 3, the club players.
        return playCricketGetFixtureXML(fixtureId, PLAY_CRICKET_GET_FIXTURE_CLUB_PLAYERS);
    }

    @NotNull
    private static Element playCricketGetFixtureXML(String fixtureId, int playersType) throws IOException, ParserConfigurationException, SAXException {
        // Locale.US makes %d render the player list type in ASCII digits.
        String envelope = String.format(Locale.US, GET_FIXTURE_XML_ENVELOPE, fixtureId, playersType);
        EcbResponse response = getXmlFromUrl(PLAY_CRICKET_FIXTURES_URL, PLAY_CRICKET_GET_FIXTURE_XML_SOAP_ACTION, envelope);
        NodeList fixtureList = getDomElement(response.getXml()).getElementsByTagName(FIXTURE_TAG);
        // Only the first Fixture element is used. item(0) is null when none came back, so an
        // IOException is thrown and callers never receive null.
        Element fixtureElement = (Element) fixtureList.item(0);
        if (fixtureElement == null) {
            throw new IOException("No " + FIXTURE_TAG + " element in response for fixture " + fixtureId);
        }

        return fixtureElement;
    }

    @NotNull
    public static EcbResponse playCricketUploadFixtureXML(String username, String password, @NotNull StringBuilder matchXML)
            throws IOException, ParserConfigurationException, SAXException {
        // The full match XML is logged before the request is sent.
        LogManager.printLongLog(XMLParser.class, "PC MATCH XML: " + matchXML);
        String envelope = String.format(UPLOAD_FIXTURE_XML_ENVELOPE, escapeXmlValue(username), escapeXmlValue(password), matchXML);
        // Unlike the other calls, this returns the EcbResponse itself, so the caller gets the
        // status code and the body as well as any error.
        EcbResponse response = getXmlFromUrl(PLAY_CRICKET_FIXTURES_URL, PLAY_CRICKET_UPLOAD_FIXTURE_XML_SOAP_ACTION, envelope);
        Document doc = getDomElement(response.getXml());
        NodeList errorList = doc.getElementsByTagName(ERROR_TAG);
        // Only the first Error element's first text becomes the error. The response is returned
        // whether or not an error was found.
        if(errorList.getLength() > 0) {
            Element error = (Element) errorList.item(0);
            String errorText = getElementValue(error);
            response.setError(errorText);
        }

        return response;
    }

    /**
     * Holds the decoded response body, the HTTP status, and an error that stays null unless an
     * Error element was found.
     */
    public static class EcbResponse {
        @Nullable
        private StringBuilder xml = null;
        private int statusCode = 0;
        @Nullable
        private String error = null;

        public EcbResponse(StringBuilder xml, int statusCode) {
            // The builder is stored as passed, so it is the same object that was decoded in
            // getXmlFromUrl.
            this.xml = xml;
            this.statusCode = statusCode;
        }

        @Nullable
        public StringBuilder getXml() {
            return xml;
        }

        public int getStatusCode() {
            return statusCode;
        }

        @Nullable
        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }
}
