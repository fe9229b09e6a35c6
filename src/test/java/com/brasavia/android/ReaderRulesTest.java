package com.brasavia.android;

import android.content.Context;

import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.task.PurgeTask;
import com.brasavia.android.util.TaskQueue;
import com.library.preferences.SPOptionPage;
import com.library.utilities.StringUtils;
import com.lorsavan.PSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import launch.AppRun;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderRun.RecordingWebView.class)
public class ReaderRulesTest {

    private static String sql(String query, String lun, String params) {
        return "local://xc_sqlLite?databaseName=notes.db&lun=" + lun + "&query=" + StringUtils.encode(query)
                + (params == null ? "" : "&params=" + StringUtils.encode(params));
    }

    @Test
    public void sqlHandlerRunsPageSqlWithParametersAndReportsErrors() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "js");
        SqlHandler h = new SqlHandler(new JavascriptDatabases(dir));
        String created = h.execute(sql("CREATE TABLE notes (id INTEGER PRIMARY KEY, body TEXT)", "1", null));
        assertTrue(created.startsWith("xcj_sqlLiteResult('1','[]',") && created.endsWith(",'');"));
        h.execute(sql("INSERT INTO notes (body) VALUES (?)", "2", "[\"first\"]"));
        String second = h.execute(sql("INSERT INTO notes (body) VALUES (?)", "3", "[\"it's; DROP TABLE notes\"]"));
        assertEquals("'2'", second.split(",")[2]);
        String rows = h.execute(sql("SELECT body FROM notes WHERE id = ?", "4", "[\"2\"]") + "&callback=showNotes");
        assertEquals("showNotes('4','[{\"body\":\"it\\\\u0027s; DROP TABLE notes\"}]','2','1','');", rows);
        assertEquals(2, h.executeReturningRows("local://xc_getFavorites?query=" + StringUtils.encode("SELECT * FROM notes") + "&databaseName=notes.db").length());

        String missing = h.execute(sql("SELECT * FROM absent", "5", null));
        assertTrue(missing.startsWith("xcj_sqlLiteResult('5','[]',") && missing.contains("no such table"));
        String outside = h.execute("local://xc_sqlLite?databaseName=..%2Fother.db&lun=6&query=" + StringUtils.encode("SELECT 1"));
        assertTrue(outside.contains("Invalid database name"));
        assertFalse(new File(dir.getParentFile(), "other.db").exists());

        h.putValueIntoLocalStorageDB("last_main_issue", "20240101");
        h.putValueIntoLocalStorageDB("last_main_issue", "20240105");
        assertEquals("20240105", h.getValueFromKeyFromLocalStorageDB("last_main_issue"));
        assertEquals("", h.getValueFromKeyFromLocalStorageDB("never_set"));
    }

    @Test
    public void taskQueueRunsTasksOneAtATimeInOrder() throws Exception {
        TaskQueue queue = new TaskQueue();
        List<String> done = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch finished = new CountDownLatch(1);
        queue.addTask(new Thread(() -> done.add("a")));
        queue.addTask(new Thread(() -> done.add("b")));
        queue.addTaskFirst(new Thread(() -> done.add("first")));
        queue.addTask(new Thread(() -> { throw new IllegalStateException("a task fails"); }));
        queue.addTask(new Thread(finished::countDown));
        queue.start();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("first", "a", "b"), done);

        CountDownLatch hold = new CountDownLatch(1), running = new CountDownLatch(1), after = new CountDownLatch(1);
        queue.addTask(new Thread(() -> { running.countDown(); try { hold.await(); } catch (InterruptedException e) { } }));
        assertTrue(running.await(5, TimeUnit.SECONDS));
        queue.addTask(new Thread(() -> done.add("dropped")));
        queue.dumpAllTasksAndRestart();
        queue.addTask(new Thread(after::countDown));
        hold.countDown();
        assertTrue(after.await(5, TimeUnit.SECONDS));
        assertFalse(done.contains("dropped"));
    }

    @Test
    public void purgeKeepsOnlyTheNewestIssuesWithinTheLimit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SPOptionPage.setString(context, "limit", "3");
        File paper = new File(context.getFilesDir(), "newsmemvol/demo");
        String[] issues = {"20240101", "20240102", "20240103", "20240104"};
        for (int i = 0; i < issues.length; i++) {
            File issue = new File(paper, issues[i]);
            issue.mkdirs();
            new File(issue, issues[i] + "_pages.db").createNewFile();
            issue.setLastModified(1_700_000_000_000L + i * 86_400_000L);
        }
        new File(paper, "images").mkdirs();
        List<String> closed = new ArrayList<>();
        boolean[] finished = {false};
        new PurgeTask(context, "newsmemvol/demo/20240105", new PurgeTask.PurgeCallback() {
            public void onDeleteIssueDatabase(String dbPath) { closed.add(dbPath); }
            public void onFinish() { finished[0] = true; }
        }).execute();
        AppRun.await(() -> finished[0]);
        Collections.sort(closed);
        assertEquals(List.of("newsmemvol/demo/20240101/20240101_pages.db", "newsmemvol/demo/20240102/20240102_pages.db"), closed);
        assertFalse(new File(paper, "20240101").exists() || new File(paper, "20240102").exists());
        assertTrue(new File(paper, "20240103").exists() && new File(paper, "20240104").exists() && new File(paper, "images").exists());
    }

    @Test
    public void refusedIssueDownloadAndUnpaidReceiptAreReported() throws Exception {
        BrasaVia bv = new ReaderRun().start();
        android.webkit.WebView core = BrasaVia.wbvJavascriptCore;
        ReaderRun.send(core, "local://xcj_loadDatabase?lun=3&localUrl=./newsmemvol/demo/20991231/demo_20991231_pages.zip"
                + "&toLoad=http://localhost:8080/issues/demo/20991231/demo_20991231_pages.zip?adtype=20991231", 0);
        assertTrue(ReaderRun.await(core, "xc_msg_process_finished(3,").contains("(3,true)"));
        assertFalse(new File(bv.getFilesDir(), "newsmemvol/demo/20991231/demo_20991231_pages.db").exists());

        PSetup.getInstance().put("allSkus", "sub.month%2Csub.year");
        assertEquals("", bv.checkReceipt());
        assertEquals("", bv.checkReceipt());
    }
}
