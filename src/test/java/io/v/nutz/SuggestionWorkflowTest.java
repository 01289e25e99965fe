/*
 * Drives the suggestion workflow end to end: start boots the web app once in embedded Jetty
 * against the test database and seeds it. Each test then posts forms over HTTP as a named user
 * with Basic sign-in. send builds the request, call checks the {code, msg, data} answer for code 0
 * and unwraps data, rows takes the page list, file creates a suggestion and finds its id by name,
 * and state reads the row straight from the database. All tests share one server and database, so
 * each uses its own suggestion names.
 */
package io.v.nutz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Year;
import java.util.Base64;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.Mvcs;

/**
 * 建议流程的各项工作, 经 HTTP 调用运行 src/main/webapp 的内嵌 Jetty, 数据库为 suggestion_test
 */
public class SuggestionWorkflowTest {
    private static final String BASE = "/platform/suggestions/";
    private static Server server;
    private static Dao dao;

    @BeforeClass
    public static void start() throws Exception {
        // This must be set before start, since MainModule's Dao bean reads it when the Ioc is
        // built.
        System.setProperty("suggestion.db", "test-db.properties");
        // Port 0 lets the system pick a free port, and getURI later reports the real one.
        server = new Server(0);
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        // Classes load from the test classpath first, which lets the Mvcs lookup below reach the
        // app's Ioc.
        app.setParentLoaderPriority(true);
        server.setHandler(app);
        server.start();
        dao = Mvcs.ctx().getDefaultIoc().get(Dao.class);
        // Seeding happens after start, when init has already created the tables.
        MainModule.execute(dao, "test-data.sql");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static HttpResponse<String> send(String user, String password, String path, String form)
            throws Exception {
        // BASE loses its leading slash before it is joined to the server URI, giving a path such
        // as platform/suggestions/apply/pageData; form values are sent as given, not URL-encoded.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.getURI() + BASE.substring(1) + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form));
        // A null user sends no Authorization header, and the sign-in test expects that to get 401.
        if (user != null) {
            String basic = Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
            request.header("Authorization", "Basic " + basic);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** 以 user 调用, 要求 code 0, 返回 data */
    private static Object call(String user, String path, String form) throws Exception {
        // call always signs in with the password 123456.
        NutMap answer = Json.fromJson(NutMap.class, send(user, "123456", path, form).body());
        // The message doubles as the assertion text, so a failing action shows its error.
        assertEquals(answer.getString("msg"), 0, answer.getInt("code"));
        return answer.get("data");
    }

    private static List<NutMap> rows(String user, String path, String form) throws Exception {
        return ((NutMap) call(user, path, form)).getList("list", NutMap.class);
    }

    private static String file(String user, String name) throws Exception {
        call(user, "apply/doSave", "suggestionType=t1&suggestionContent=text&suggestionName=" + name);
        // Finds the new row by name and takes the first match, which works only while names are
        // unique across tests.
        return rows(user, "apply/pageData", "suggestionName=" + name).get(0).getString("id");
    }

    private static int state(String id) {
        return dao.fetch("suggestion", Cnd.where("id", "=", id)).getInt("state");
    }

    @Test
    public void applyFilesEditsAndDeletes() throws Exception {
        String id = file("member", "Lamps");
        // Filtering by the current year must still find a row filed just now; the names checked
        // are joined display names, not the ids sent.
        NutMap row = rows("member", "apply/pageData", "suggestionName=Lamps&year=" + Year.now()).get(0);
        assertEquals("Member A", row.getString("createUserName"));
        assertEquals("Campus", row.getString("typeName"));
        // A freshly filed suggestion starts in state 1.
        assertEquals(1, row.getInt("state"));
        call("member", "apply/doEdit", "id=" + id + "&suggestionName=Lanterns");
        assertEquals(1, rows("member", "apply/pageData", "suggestionName=Lanterns").size());
        call("member", "apply/doDelete", "id=" + id);
        assertEquals(0, rows("member", "apply/pageData", "suggestionName=Lanterns").size());
    }

    @Test
    public void applyListShowsOwnToMembersAndAllToAdmin() throws Exception {
        file("member2", "Benches");
        // member sees only their own rows, admin sees all, and a past-year filter hides a row
        // filed now.
        assertEquals(0, rows("member", "apply/pageData", "suggestionName=Benches").size());
        assertEquals(1, rows("admin", "apply/pageData", "suggestionName=Benches").size());
        assertEquals(0, rows("member2", "apply/pageData", "suggestionName=Benches&year=2001").size());
    }

    @Test
    public void forwardGoesToDelegateTwoWhenCongressIsOpenElseToDelegateOne() throws Exception {
        // isStartJdh answers 1 or 0 depending on the user, and searchUser offers d2 or d1 to
        // match.
        assertEquals(1, call("member", "apply/isStartJdh", ""));
        assertEquals("d2", rows("member", "apply/searchUser", "key=two").get(0).getString("id"));
        assertEquals(0, call("member2", "apply/isStartJdh", ""));
        assertEquals("d1", rows("member2", "apply/searchUser", "key=Delegate").get(0).getString("id"));

        String open = file("member", "Water");
        // Forwarding with the congress open moves the row to state 2; the closed case below goes
        // to 4 and reaches delegate one's list.
        call("member", "apply/doSave", "id=" + open + "&levelTwoJdhUser=d2&isStartJdh=true");
        assertEquals(2, state(open));
        String closed = file("member2", "Shade");
        call("member2", "apply/doSave", "id=" + closed + "&levelTwoJdhUser=d1&isStartJdh=false");
        assertEquals(4, state(closed));
        assertEquals(1, rows("one", "list/pageData", "taName=Shade").size());
    }

    @Test
    public void suggestionPassesDelegateTwoAndDepartmentToDelegateOne() throws Exception {
        String id = file("member", "Trees");
        call("member", "apply/doSave", "id=" + id + "&levelTwoJdhUser=d2&isStartJdh=true");
        assertEquals(1, rows("two", "delegatetwoadopt/pageData", "isAdopt=false&suggestionName=Trees").size());
        // Submitting moves the row from delegate two's pending list to the adopted one.
        call("two", "delegatetwoadopt/doSubmit", "id=" + id + "&levelTwoJdhUserContent=agreed");
        assertEquals(1, rows("two", "delegatetwoadopt/pageData", "isAdopt=true&suggestionName=Trees").size());

        // The department screen shows the row to dep but not to member.
        assertEquals(0, rows("member", "depExamine/pageData", "isAdopt=false&suggestionName=Trees").size());
        assertEquals(1, rows("dep", "depExamine/pageData", "isAdopt=false&suggestionName=Trees").size());
        assertEquals("d1", rows("dep", "depExamine/searchUser", "key=one").get(0).getString("id"));
        call("dep", "depExamine/doSubmit", "id=" + id + "&depResult=1&handleDescript=done&levelJdhUser=d1");
        assertEquals(1, rows("dep", "depExamine/pageData", "isAdopt=true&suggestionName=Trees").size());

        // proposalId is written straight to the database so the info call below has a proposal to
        // join, which it returns as taxx.
        dao.update("suggestion", Chain.make("proposalId", "p1"), Cnd.where("id", "=", id));
        NutMap info = (NutMap) call("one", "apply/getSuggestionInfoById", "id=" + id);
        assertEquals("Delegate Two", info.getString("twoLevelUserName"));
        assertEquals("Delegate One", info.getString("oneLevelUserName"));
        assertEquals("Proposal One", info.getString("taxx"));
        assertEquals(1, rows("one", "list/pageData", "taName=Trees&suggestionType=t1").size());
        // member does not see the row in the final list.
        assertEquals(0, rows("member", "list/pageData", "taName=Trees").size());
    }

    @Test
    public void othersCannotChangeASuggestion() throws Exception {
        String id = file("member", "Roads");
        // Only the delete answer is checked. The other calls use send, so their codes are ignored,
        // and the unchanged state 1 at the end shows that none of them took effect.
        String body = send("member2", "123456", "apply/doDelete", "id=" + id).body();
        assertEquals(1, Json.fromJson(NutMap.class, body).getInt("code"));
        send("member2", "123456", "apply/doEdit", "id=" + id + "&state=4");
        send("member2", "123456", "apply/doSave", "id=" + id + "&levelTwoJdhUser=d1");
        send("two", "123456", "delegatetwoadopt/doSubmit", "id=" + id);
        send("member", "123456", "depExamine/doSubmit", "id=" + id);
        assertEquals(1, state(id));
    }

    @Test
    public void signInAndPermissionsGuardTheScreens() throws Exception {
        // A request with no header, or with a wrong password, is refused with 401.
        assertEquals(401, send(null, null, "apply/pageData", "").statusCode());
        assertEquals(401, send("member", "wrong", "apply/pageData", "").statusCode());
        // Each row holds a screen path, a user allowed on it and a user refused.
        String[][] screens = { { "apply", "member", "one" }, { "delegatetwoadopt", "two", "member" },
            { "depExamine", "dep", "two" }, { "list", "one", "dep" } };
        for (String[] screen : screens) {
            HttpResponse<String> page = send(screen[1], "123456", screen[0], "");
            assertEquals(200, page.statusCode());
            assertTrue(page.body().contains("/static/suggestion.js"));
            // A signed-in user without the right permission is redirected with 302 rather than
            // refused with 401.
            assertEquals(302, send(screen[2], "123456", screen[0], "").statusCode());
        }
    }
}
