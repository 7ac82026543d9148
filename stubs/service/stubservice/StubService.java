/*
 * Stand-in for the web services that the app calls, which can't be had here: the sign-in service
 * (auth.example), the content service (content.example) and the Graph picture address
 * (graph.facebook.com). A small working replacement that keeps users, profiles, articles and
 * photos in memory and answers each call the way UserTools reads it. stubs/hosts points those
 * hosts at 127.0.0.1, where this listens on port 80, as their URLs name no port, and on port 443
 * for the sign-in service's https address, with the test certificate in stubs/auth.p12 (its
 * password is "stubservice"; the tests trust it, see pom.xml).
 * Start it alone with: mvn -q test-compile exec:java (see README).
 */
package stubservice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubService implements HttpHandler {
    public static final String NO_USER = "00000000-0000-0000-0000-000000000000";
    private static final String CONTENT = "http://content.example";
    private static StubService running;

    private final Gson gson = new Gson();
    public final Map<String, Profile> profiles = new LinkedHashMap<>();
    public final List<Article> articles = new ArrayList<>();
    public final List<Photo> photos = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** Paths that fail as a broken service does: with this HTTP status, or with no answer at all where it is 0. */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();

    public static class Profile {
        public String About, AvatarUrl = "", DisplayName, UserName;
        public boolean HasProfile = true;
    }

    public static class Article {
        public transient String user;
        public String Title, Body, Topic, CreatedOn, PublishedDate, ArticleUrl, DisplayName;
    }

    public static class Photo {
        public transient String user;
        public String Caption, Blurb, CreatedOn, Thumbnail, Url;
    }

    /** Starts the service once; later calls hand back the running one. */
    public static synchronized StubService start() throws IOException {
        if (running == null) {
            StubService service = new StubService();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", service);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            secure.createContext("/", service);
            secure.setExecutor(Executors.newCachedThreadPool());
            secure.start();
            running = service;
        }
        return running;
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get("stubs/auth.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "stubservice".toCharArray());
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, "stubservice".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub service listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    /** Forgets every user, profile, article and photo. */
    public synchronized void clear() {
        profiles.clear();
        articles.clear();
        photos.clear();
        images.clear();
        failing.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Integer failure = failing.get(path);
            if (failure != null) {
                if (failure > 0) {
                    send(ex, failure, new byte[0], "text/plain");
                }
                return;
            }
            Object answer;
            synchronized (this) {
                answer = "POST".equals(ex.getRequestMethod()) ? post(ex, path, body) : get(path, pageSize(ex));
            }
            if (answer == null) {
                send(ex, 404, new byte[0], "text/plain");
            } else if (answer instanceof byte[]) {
                send(ex, 200, (byte[]) answer, path.endsWith("/picture") ? "image/png" : "image/jpeg");
            } else {
                String text = answer instanceof String ? (String) answer : gson.toJson(answer);
                send(ex, 200, text.getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } catch (RuntimeException e) {
            send(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            ex.close();
        }
    }

    private Object post(HttpExchange ex, String path, byte[] body) {
        if (path.equals("/Profile.svc/User/")) {
            if (!(ex instanceof HttpsExchange)) {
                throw new IllegalStateException("tokens are taken over https only");
            }
            String token = json(body).get("Token").getAsString();
            String id = token.trim().isEmpty() ? NO_USER : UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString();
            return gson.toJson(id);
        }
        if (path.equals("/UgcUserProfile.svc/")) {
            Profile profile = profiles.get(json(body).get("id").getAsString());
            return profile == null ? "" : profile;
        }
        if (path.startsWith("/UgcUserProfile.svc/available/")) {
            String name = path.substring("/UgcUserProfile.svc/available/".length());
            for (Profile profile : profiles.values()) {
                if (name.equalsIgnoreCase(profile.UserName)) {
                    return "false";
                }
            }
            return "true";
        }
        if (path.equals("/UgcUserProfileHandler.ashx")) {
            Map<String, byte[]> form = multipart(ex, body);
            if (!Arrays.asList("create", "update").contains(text(form, "action"))) {
                throw new IllegalArgumentException("unknown action");
            }
            Profile profile = new Profile();
            profile.UserName = text(form, "UserName");
            profile.About = text(form, "about");
            profile.DisplayName = text(form, "DisplayName");
            profiles.put(text(form, "Id"), profile);
            return "OK";
        }
        if (path.equals("/UGC/SubmitArticle/News/")) {
            JsonObject post = json(body);
            addArticle(post.get("rapUserId").getAsString(), post.get("title").getAsString(),
                    post.get("story").getAsString(), post.get("topic").getAsString());
            return "true";
        }
        if (path.equals("/UGCUploadImage.ashx")) {
            Map<String, byte[]> form = multipart(ex, body);
            addPhoto(text(form, "rapUserId"), text(form, "caption"), text(form, "topic"), form.get("image"));
            return "Success";
        }
        return null;
    }

    public synchronized Article addArticle(String user, String title, String body, String topic) {
        Article article = new Article();
        article.user = user;
        article.Title = title;
        article.Body = body;
        article.Topic = topic;
        article.CreatedOn = article.PublishedDate = now();
        article.ArticleUrl = CONTENT + "/News/Articles/" + (articles.size() + 1);
        articles.add(article);
        return article;
    }

    public synchronized Photo addPhoto(String user, String caption, String topic, byte[] image) {
        Photo photo = new Photo();
        photo.user = user;
        photo.Caption = caption;
        photo.Blurb = topic;
        photo.CreatedOn = now();
        String name = "/UGC/Pictures/" + (photos.size() + 1);
        images.put(name + ".jpg", image);
        images.put(name + "_thumb.jpg", image);
        photo.Url = CONTENT + name + ".jpg";
        photo.Thumbnail = CONTENT + name + "_thumb.jpg";
        photos.add(photo);
        return photo;
    }

    /** The bytes that the service serves at this address. */
    public synchronized byte[] image(String url) {
        return images.get(url.substring(CONTENT.length()));
    }

    private Object get(String path, int pageSize) throws IOException {
        Matcher m;
        if ((m = Pattern.compile("/UGC/UserArticles/News/([^/]+)/").matcher(path)).matches()) {
            return entities(articles, m.group(1), pageSize);
        }
        if ((m = Pattern.compile("/UGC/UserPictures/News/([^/]+)/").matcher(path)).matches()) {
            return entities(photos, m.group(1), pageSize);
        }
        if (path.equals("/News/Articles/Community/")) {
            for (Article article : articles) {
                Profile author = profiles.get(article.user);
                article.DisplayName = author == null ? null : author.DisplayName;
            }
            return entities(articles, null, pageSize);
        }
        if (path.equals("/UGC/LatestPictures/News/")) {
            return entities(photos, null, pageSize);
        }
        // Every numeric id is answered with the same stubs/picture.png here, unlike the Graph API,
        // which answers each user's own profile picture.
        if (path.matches("/\\d+/picture")) {
            return Files.readAllBytes(Paths.get("stubs/picture.png"));
        }
        return images.get(path);
    }

    /** The newest pageSize items, of one user where user is given. */
    private Map<String, Object> entities(List<?> items, String user, int pageSize) {
        List<Object> page = new ArrayList<>();
        for (Object item : items) {
            String owner = item instanceof Article ? ((Article) item).user : ((Photo) item).user;
            if (user == null || user.equals(owner)) {
                page.add(item);
            }
        }
        Collections.reverse(page);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Entities", page.subList(0, Math.min(pageSize, page.size())));
        return answer;
    }

    private static int pageSize(HttpExchange ex) {
        String query = ex.getRequestURI().getQuery();
        Matcher m = Pattern.compile("PageSize=(\\d+)").matcher(query == null ? "" : query);
        return m.find() ? Integer.parseInt(m.group(1)) : 20;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private JsonObject json(byte[] body) {
        return gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
        boundary.find();
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Map<String, byte[]> parts = new HashMap<>();
        Pattern name = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
        int at = indexOf(data, delimiter, 0);
        while (at >= 0 && data[at + delimiter.length] != '-') {
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at + delimiter.length);
            int next = indexOf(data, delimiter, headersEnd + 4);
            Matcher m = name.matcher(new String(data, at, headersEnd - at, StandardCharsets.ISO_8859_1));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(data, headersEnd + 4, next));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] sought, int from) {
        outer:
        for (int i = from; i <= data.length - sought.length; i++) {
            for (int j = 0; j < sought.length; j++) {
                if (data[i + j] != sought[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // Pictures are streamed (chunked), so their length isn't given in advance.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : type.startsWith("image/") ? 0 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
