// Replacement of the training school's server (the real one can't be had): the ASP.NET endpoints
// the app calls, each answer computed from the data file in this folder (data.json) and the shared
// files under shares/. List methods answer as .asmx methods do, an XML document whose root holds the
// JSON text; an empty root means no rows. Run in-process by the tests and by the start command.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

public class TrainingServer extends NanoHTTPD implements AutoCloseable {

    private final JsonObject data;
    private final File folder;

    /** Serves the data file and shares/ of the folder on a free port of this machine. */
    public TrainingServer(File folder, File dataFile) throws IOException {
        super("127.0.0.1", 0);
        this.folder = folder;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        start(SOCKET_READ_TIMEOUT, false);
    }

    public TrainingServer(File folder) throws IOException {
        this(folder, new File(folder, "data.json"));
    }

    /** host:port, the form the app's server setting takes. */
    public String address() {
        return "127.0.0.1:" + getListeningPort();
    }

    @Override
    public void close() {
        stop();
    }

    @Override
    @SuppressWarnings("deprecation")
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        Map<String, String> query = session.getParms();
        try {
            if (path.equals("/Frame/Frame.ashx") && "login".equals(query.get("action"))) {
                return login(session, query);
            } else if (path.startsWith("/Training/Campaign/gonggao.asmx/")) {
                return newFixedLengthResponse(Response.Status.OK, "text/xml; charset=utf-8", asmx(list(path.substring(32), query)));
            } else if (path.startsWith("/Resources/SharesFiles/")) {
                File file = new File(new File(folder, "shares"), new File(path).getName());
                if (file.isFile()) {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    return newFixedLengthResponse(Response.Status.OK, "application/pdf",
                            new ByteArrayInputStream(bytes), bytes.length);
                }
            } else if (path.endsWith(".aspx")) {
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page(path, query));
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
        } catch (IOException | RuntimeException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    /** 3 on a known account and password, 2 for a locked account, 4 otherwise. */
    private Response login(IHTTPSession session, Map<String, String> query) {
        String code = "4";
        String userInfo = null;
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("account").getAsString().equals(query.get("user_Account"))
                    && account.get("password").getAsString().equals(query.get("userPwd"))) {
                code = account.get("locked").getAsBoolean() ? "2" : "3";
                userInfo = "UserInfo=userid=" + account.get("userid").getAsString() + "&account="
                        + account.get("account").getAsString() + "; path=/";
            }
        }
        StringBuilder cookies = new StringBuilder();
        String cookie = session.getHeaders().get("cookie");
        if (cookie == null || !cookie.contains("ASP.NET_SessionId=")) {
            // The new session id is 32 hex digits, where ASP.NET issues 24-character session ids.
            cookies.append("ASP.NET_SessionId=").append(UUID.randomUUID().toString().replace("-", "")).append("; path=/\n");
        }
        if (code.equals("3")) {
            cookies.append(userInfo);
        }
        byte[] body = code.getBytes(StandardCharsets.UTF_8);
        // One Set-Cookie line per cookie, as an ASP.NET server sends them.
        Response response = new Response(Response.Status.OK, "text/plain; charset=utf-8",
                new ByteArrayInputStream(body), body.length) {
            @Override
            protected void printHeader(PrintWriter pw, String key, String value) {
                for (String line : value.split("\n")) {
                    super.printHeader(pw, key, line);
                }
            }
        };
        if (cookies.length() > 0) {
            response.addHeader("Set-Cookie", cookies.toString().trim());
        }
        return response;
    }

    private JsonArray list(String method, Map<String, String> query) {
        JsonArray rows = new JsonArray();
        switch (method) {
            case "GetListHTML":
                rows = data.getAsJsonArray("messages");
                break;
            case "GetgonggaoListHTML":
                for (JsonElement element : data.getAsJsonArray("notices")) {
                    JsonObject notice = element.getAsJsonObject();
                    if (notice.get("Affichet_Date").getAsString().startsWith(query.getOrDefault("date", ""))
                            && (query.getOrDefault("user", "").isEmpty()
                            || notice.get("Affichet_UserId").getAsString().equals(query.get("user")))) {
                        rows.add(notice);
                    }
                }
                break;
            case "lunbo":
                return data.getAsJsonArray("banners");
            case "kaoshi":
                for (JsonElement element : data.getAsJsonArray("exams")) {
                    if (element.getAsJsonObject().get("userid").getAsString().equals(query.get("open"))) {
                        rows.add(element);
                    }
                }
                return rows;
            default:
                throw new IllegalArgumentException("no method " + method);
        }
        int size = Integer.parseInt(query.getOrDefault("PageSize", "20"));
        int from = (Integer.parseInt(query.getOrDefault("PageIndex", "1")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(rows.size(), from + size); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private static String asmx(JsonArray rows) {
        String json = rows.size() == 0 ? "" : new Gson().toJson(rows);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
                + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
    }

    private String page(String path, Map<String, String> query) {
        String title = new File(path).getName();
        String body = "";
        if (path.endsWith("/CampaignReveal.aspx")) {
            for (JsonElement element : data.getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject();
                if (message.get("KEY").getAsString().equals(query.get("key"))) {
                    title = message.get("Tname").getAsString();
                    body = message.get("people").getAsString() + " " + message.get("End_time").getAsString();
                }
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }
}
