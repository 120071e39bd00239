// Part of the stand-in for the app's servers (see StandInServer): broadcasts and the feeds made of
// them, likes, notifications and the news of followed players' matches, and the upload bucket the
// app posts pictures and videos to.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static standin.StandInServer.Call;
import static standin.StandInServer.Reply;
import static standin.StandInServer.invalid;
import static standin.StandInServer.notFound;
import static standin.StandInServer.obj;
import static standin.StandInServer.text;

/**
 * A broadcast is one activity; its feed item carries the same id. A user's news feed holds their
 * own broadcasts, those of the users they follow and the match news meant for them, newest first.
 */
final class Feed {

    private static final String UPLOADS_PATH = "/uploads";

    private static final class Activity {
        final String id;
        /**
         * The user who broadcast it, or null for match news.
         */
        final Accounts.User author;
        /**
         * The one user match news is for, or null for a broadcast.
         */
        final Accounts.User reader;
        final ObjectNode actor;
        final String verb;
        final ObjectNode object;
        final long createdMillis;
        final Set<Long> likes = new LinkedHashSet<>();

        Activity(String id, Accounts.User author, Accounts.User reader, ObjectNode actor, String verb,
                 ObjectNode object, long createdMillis) {
            this.id = id;
            this.author = author;
            this.reader = reader;
            this.actor = actor;
            this.verb = verb;
            this.object = object;
            this.createdMillis = createdMillis;
        }
    }

    private static final class Upload {
        final byte[] data;
        final String contentType;

        Upload(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    /**
     * One part of a multipart/form-data body.
     */
    private static final class Part {
        final byte[] data;
        final String contentType;

        Part(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private final StandInServer server;
    private final List<Activity> activities = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    /**
     * Upload keys handed out, with the signature that goes with each.
     */
    private final Map<String, String> signatures = new HashMap<>();
    private long nextActivityId = 1;
    private long nextUploadId = 1;

    Feed(StandInServer server) {
        this.server = server;
    }

    static String userFeedId(long userId) {
        return "user-" + userId;
    }

    static String playerFeedId(long playerId) {
        return "player-" + playerId;
    }

    // ---- uploads -----------------------------------------------------------------------------

    /**
     * GET /api/v2/private/s3_credentials.json?name=<file name>: the form fields of a signed
     * upload to this server's bucket, as JSON text.
     */
    Reply uploadCredentials(Call call) {
        server.accounts.requireSession(call);
        String name = call.param("name");
        if (name == null || name.isEmpty()) {
            throw invalid("name is missing.");
        }
        String key = (nextUploadId++) + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        String signature = StandInServer.newToken();
        signatures.put(key, signature);
        ObjectNode policy = obj();
        policy.put("expiration", StandInServer.seconds(System.currentTimeMillis() + 60L * 60 * 1000));
        policy.put("key", key);
        ObjectNode credentials = obj();
        credentials.put("bucket", call.base() + UPLOADS_PATH);
        credentials.put("key", key);
        credentials.put("AWSAccessKeyId", "stand-in");
        credentials.put("acl", "public-read");
        credentials.put("policy", Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8)));
        credentials.put("signature", signature);
        credentials.put("success_action_status", "201");
        return Reply.ok(credentials);
    }

    /**
     * POST /uploads, a multipart form as an S3 bucket takes it (key, signature, content-type,
     * file, ...). Answers with the XML the app reads the file's Location from.
     */
    Reply upload(Call call) {
        Map<String, Part> form = multipart(call);
        Part key = form.get("key");
        Part signature = form.get("signature");
        Part file = form.get("file");
        // An S3 bucket checks the signature against the policy field and turns away an expired
        // policy. This stub reads neither the policy nor its expiration. It only compares the
        // signature part with the token that uploadCredentials handed out for the same key. It
        // also does not read the acl field: uploaded() gives every file to any caller.
        if (key == null || file == null || signature == null
                || !signature.text().equals(signatures.get(key.text()))) {
            return Reply.text(403, "application/xml",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code></Error>");
        }
        Part contentType = form.get("content-type");
        String type = contentType != null ? contentType.text() : file.contentType;
        uploads.put(key.text(), new Upload(file.data, type == null ? "application/octet-stream" : type));
        Part status = form.get("success_action_status");
        // As S3 does, a missing success_action_status, or one that is not 200 or 201, falls back
        // to 204. S3 answers 200 and 204 with an empty body and sends the XML document only for
        // 201, where it also carries an ETag. This stub sends the XML, without an ETag, whatever
        // the code.
        int code = status != null && status.text().matches("20[01]") ? Integer.parseInt(status.text()) : 204;
        String location = call.base() + UPLOADS_PATH + "/" + key.text();
        return Reply.text(code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PostResponse>"
                + "<Location>" + location + "</Location><Bucket>uploads</Bucket><Key>" + key.text()
                + "</Key></PostResponse>");
    }

    /**
     * GET /uploads/{key}: a file uploaded before.
     */
    Reply uploaded(Call call) {
        Upload upload = uploads.get(call.part(1));
        if (upload == null) {
            throw notFound();
        }
        return new Reply(200, upload.contentType, upload.data);
    }

    private static Map<String, Part> multipart(Call call) {
        String contentType = call.header("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw invalid("The body is not multipart/form-data.");
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] body = call.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            String name = null;
            String partType = null;
            for (String header : headers.split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    int nameAt = lower.indexOf(" name=\"");
                    if (nameAt < 0) {
                        nameAt = lower.indexOf(";name=\"");
                    }
                    if (nameAt >= 0) {
                        int from = nameAt + " name=\"".length();
                        name = header.substring(from, header.indexOf('"', from));
                    }
                } else if (lower.startsWith("content-type:")) {
                    partType = header.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                parts.put(name, new Part(Arrays.copyOfRange(body, headersEnd + headerEnd.length, next - 2), partType));
            }
            position = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    // ---- broadcasts --------------------------------------------------------------------------

    /**
     * POST /api/v2/private/broadcasts.json {"object": {"post", "link" | "tempfile_url"}}: the
     * broadcast becomes an activity of the caller's; an uploaded file makes it an image or video
     * one.
     */
    Reply broadcast(Call call) {
        Accounts.User user = server.accounts.requireSession(call);
        JsonNode sent = call.json().path("object");
        if (!sent.isObject()) {
            throw invalid("The body must be {\"object\": {...}}.");
        }
        String post = text(sent.path("post"));
        ObjectNode object = obj();
        object.put("post", post == null ? "" : post);
        String verb = "post";
        String fileUrl = text(sent.path("tempfile_url"));
        if (sent.path("link").isObject()) {
            verb = "link";
            object.set("link", sent.path("link").deepCopy());
        } else if (fileUrl != null) {
            int keyAt = fileUrl.indexOf(UPLOADS_PATH + "/");
            Upload upload = keyAt < 0 ? null : uploads.get(fileUrl.substring(keyAt + UPLOADS_PATH.length() + 1));
            String type = upload != null ? upload.contentType : URLConnection.guessContentTypeFromName(fileUrl);
            if (type != null && type.startsWith("video/")) {
                verb = "video";
                ObjectNode video = object.putObject("video_object");
                video.putArray("thumbnails");
                ObjectNode rendition = video.putArray("videos").addObject();
                rendition.put("id", 1);
                rendition.put("url", fileUrl);
                rendition.put("label", "original");
                rendition.put("format", type.substring("video/".length()));
                rendition.put("file_size_bytes", upload == null ? 0 : upload.data.length);
            } else {
                verb = "image";
                int[] size = upload == null ? new int[2] : imageSize(upload.data);
                for (String style : Arrays.asList("display", "full")) {
                    ObjectNode image = object.withArray("image_object").addObject();
                    image.put("url", fileUrl);
                    image.put("width", size[0]);
                    image.put("height", size[1]);
                    image.put("style", style);
                }
            }
        }
        String id = String.valueOf(nextActivityId++);
        ObjectNode actor = obj();
        actor.put("id", user.id);
        actor.put("displayName", user.displayName());
        actor.put("objectType", Accounts.USER);
        actor.putObject("image").put("url", "");
        Activity activity = new Activity(id, user, null, actor, verb, object, System.currentTimeMillis());
        activities.add(activity);
        return Reply.created(item(activity, user));
    }

    /**
     * Width and height of a picture, or zeros when it can't be read.
     */
    private static int[] imageSize(byte[] data) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers != null && readers.hasNext()) {
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    return new int[] {reader.getWidth(0), reader.getHeight(0)};
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException e) {
            // not a picture this server can read
        }
        return new int[2];
    }

    /**
     * POST /api/v2/private/broadcasts/{feedItemId}.json {"entity_id", "entity_type"}: deletes it.
     */
    Reply deleteBroadcast(Call call) {
        server.accounts.requireSession(call);
        Activity activity = find(call.part(1));
        activities.remove(activity);
        return Reply.ok(obj());
    }

    private Activity find(String id) {
        for (Activity activity : activities) {
            if (activity.id.equals(id)) {
                return activity;
            }
        }
        throw notFound();
    }

    /**
     * A feed item as the app reads it: {id, activity: {id, verb, num_of_likes, liked, createdAt,
     * actor, object}}.
     */
    private static ObjectNode item(Activity activity, Accounts.User viewer) {
        ObjectNode item = obj();
        item.put("id", activity.id);
        ObjectNode json = item.putObject("activity");
        json.put("id", activity.id);
        json.put("verb", activity.verb);
        json.put("num_of_likes", activity.likes.size());
        json.put("liked", viewer != null && activity.likes.contains(viewer.id));
        json.put("createdAt", StandInServer.feedTime(activity.createdMillis));
        json.set("actor", activity.actor);
        json.set("object", activity.object);
        return item;
    }

    /**
     * The address of a picture: the one held, else where the upload bucket would keep this one
     * (the stand-in holds no pictures of its own, so the app shows its placeholder).
     */
    String pictureUrl(Call call, String heldUrl, String name) {
        return heldUrl != null && !heldUrl.isEmpty() ? heldUrl : call.base() + UPLOADS_PATH + "/pictures/" + name + ".png";
    }

    /**
     * Match news for one user: an unread notification, and for a finished match an item in their
     * news feed, with the same activity.
     */
    void matchNews(Accounts.User reader, String verb, ObjectNode actor, ObjectNode object, boolean feedItem) {
        Activity activity = new Activity(String.valueOf(nextActivityId++), null, reader, actor, verb, object,
                System.currentTimeMillis());
        ObjectNode notification = item(activity, reader);
        notification.put("read", false);
        reader.notifications.add(notification);
        if (feedItem) {
            activities.add(activity);
        }
    }

    // ---- feed service ------------------------------------------------------------------------

    /**
     * GET /users/{id}/news.json/?page=N
     */
    Reply news(Call call) {
        Accounts.User viewer = server.accounts.requireFeedUser(call);
        long userId = call.id(1);
        List<Long> authors = server.accounts.followedUserIds(userId);
        authors.add(userId);
        return Reply.ok(StandInServer.metaPage(items(authors, userId, viewer), call.page()));
    }

    /**
     * GET /feeds/{profile_feed_id}.json/?page=N: a user's own broadcasts; players broadcast
     * nothing here.
     */
    Reply profileFeed(Call call) {
        Accounts.User viewer = server.accounts.requireFeedUser(call);
        String feedId = call.part(1);
        List<Long> authors = new ArrayList<>();
        if (feedId.startsWith("user-")) {
            try {
                authors.add(Long.parseLong(feedId.substring("user-".length())));
            } catch (NumberFormatException e) {
                throw notFound();
            }
        } else if (!feedId.startsWith("player-")) {
            throw notFound();
        }
        return Reply.ok(StandInServer.metaPage(items(authors, null, viewer), call.page()));
    }

    /**
     * The broadcasts of these authors and the match news for this reader (null: none).
     */
    private List<ObjectNode> items(List<Long> authors, Long readerId, Accounts.User viewer) {
        List<ObjectNode> items = new ArrayList<>();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.author != null ? authors.contains(activity.author.id)
                    : readerId != null && readerId == activity.reader.id) {
                items.add(item(activity, viewer));
            }
        }
        return items;
    }

    /**
     * POST /activities/{id}/like: {num_of_likes, liked}.
     */
    Reply like(Call call) {
        Accounts.User user = server.accounts.requireFeedUser(call);
        Activity activity = find(call.part(1));
        activity.likes.add(user.id);
        return Reply.ok(likes(activity, user));
    }

    /**
     * DELETE /activities/{id}/unlike: {num_of_likes, liked}.
     */
    Reply unlike(Call call) {
        Accounts.User user = server.accounts.requireFeedUser(call);
        Activity activity = find(call.part(1));
        activity.likes.remove(user.id);
        return Reply.ok(likes(activity, user));
    }

    private static ObjectNode likes(Activity activity, Accounts.User user) {
        ObjectNode result = obj();
        result.put("num_of_likes", activity.likes.size());
        result.put("liked", activity.likes.contains(user.id));
        return result;
    }

    private Accounts.User notifiedUser(Call call) {
        server.accounts.requireFeedUser(call);
        Accounts.User user = server.accounts.user(call.id(1));
        if (user == null) {
            throw notFound();
        }
        return user;
    }

    /**
     * GET /users/{id}/notifications/count.json: {count} of unread ones.
     */
    Reply notificationCount(Call call) {
        int unread = 0;
        for (ObjectNode notification : notifiedUser(call).notifications) {
            if (!notification.path("read").asBoolean()) {
                unread++;
            }
        }
        ObjectNode result = obj();
        result.put("count", unread);
        return Reply.ok(result);
    }

    /**
     * GET /users/{id}/notifications.json?page=N: {items, meta}, newest first.
     */
    Reply notifications(Call call) {
        List<ObjectNode> newestFirst = new ArrayList<>(notifiedUser(call).notifications);
        Collections.reverse(newestFirst);
        return Reply.ok(StandInServer.metaPage(newestFirst, call.page()));
    }

    /**
     * POST /users/{id}/notifications/read_all.json
     */
    Reply readAllNotifications(Call call) {
        for (ObjectNode notification : notifiedUser(call).notifications) {
            notification.put("read", true);
        }
        return Reply.ok(obj());
    }
}
