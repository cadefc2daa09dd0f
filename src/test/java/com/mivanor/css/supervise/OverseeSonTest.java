/*
 * Checks the oversee task screens. It sets up tasks and sub-tasks through the server API, launches
 * each screen with the extras it expects, and reads the stored records back. task creates a task
 * sent to one department and finds its id again through the list endpoint. submitted builds on
 * task, switching logins so the receiving department submits the sub-task and the originator is
 * logged in again for the screen under test. Deadlines are epoch seconds, with WEEK as the shared
 * far limit.
 */
package com.mivanor.css.supervise;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivanor.css.R;
import com.mivanor.css.ui.Supervise.AddOverseeSonActivity;
import com.mivanor.css.ui.Supervise.InstructionDepartmentActivity;
import com.mivanor.css.ui.Supervise.InstructionsChildActivity;
import com.mivanor.css.ui.Supervise.LookThroughDescribeActivity;
import com.mivanor.css.ui.Supervise.MainTaskActivity;
import com.mivanor.css.utils.ConstantUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task screens nothing starts, opened by explicit Intent as their host would. */
public class OverseeSonTest extends SuperviseTestBase {
    /**
     * Fixed when the class loads: now in seconds plus 7 × 86400 = 604800, one week ahead. It is
     * the new task's deadline and the end of the list search, so every test in the class uses the
     * same value.
     */
    static final long WEEK = System.currentTimeMillis() / 1000 + 7 * 86400;

    /** A 督办 task the logged-in user sends to a department (as the add screens do); returns its id. */
    static String task(String title, String department) throws Exception {
        // The task goes out with status "1" and task_type "1", due at WEEK.
        api("POST", ConstantUtils.overseeAdd, "{\"status\":\"1\",\"title\":\"" + title + "\",\"task_type\":\"1\",\"details\":\"详情\",\"expectCompleteTime\":\""
                + WEEK + "\",\"department_id\":\"" + department + "\"}");
        // The search filters on the title, URL-encoded because it is Chinese, over times from 0 to
        // WEEK.
        JsonObject list = api("GET", ConstantUtils.overseeList + "?task_type=1&type=1&title=" + URLEncoder.encode(title, "UTF-8")
                + "&start_time=0&end_time=" + WEEK + "&pageIndex=1&pageSize=20&is_all=0", null);
        // The id is taken from the first post the search returns, so each test passes a title of
        // its own.
        return list.getAsJsonObject("msg").getAsJsonArray("posts").get(0).getAsJsonObject().get("id").getAsString();
    }

    static JsonObject detail(String id) throws Exception {
        // type=1 reads a task; passOrRejectWithADefaultDeadline uses type=2 with a sub-task id.
        return api("GET", ConstantUtils.overseeDetails + "?type=1&id=" + id, null).getAsJsonObject("msg").getAsJsonObject("overseeDetails");
    }

    static Intent intent(Class<? extends Activity> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        // Extras come as key, value pairs: ("id", "7", "status", "3") puts id=7 and status=3. An
        // odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    @Test
    public void mainTaskStatusDescription() throws Exception {
        login(ORIGINATOR);
        String id = task("主任务汇报", "12020");
        // MainTaskActivity gets the task id, the status to report and the title it displays.
        MainTaskActivity a = launch(MainTaskActivity.class, intent(MainTaskActivity.class, "id", id, "status", "3", "title", "办结汇报"));
        assertTrue(screen(a).contains("办结汇报"));
        tap(a.findViewById(R.id.base_tv_right1));
        assertEquals("内容描述不能为空", toastText());
        type(a, R.id.et_content, "已全部办结");
        tap(a.findViewById(R.id.base_tv_right1));
        waitFor("saved", a::isFinishing);
        assertTrue(toastText().contains("成功"));
        // A successful report finishes with RESULT_OK, and the task is stored with the status the
        // screen was given.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("3", detail(id).get("status").getAsString());
        // a second report finds the task reported already: the server's refusal shows
        MainTaskActivity again = launch(MainTaskActivity.class, intent(MainTaskActivity.class, "id", id, "status", "3", "title", "办结汇报"));
        type(again, R.id.et_content, "再次汇报");
        tap(again.findViewById(R.id.base_tv_right1));
        // String.valueOf turns a missing toast into "null", so contains is never called on null.
        waitFor("the refusal", () -> String.valueOf(toastText()).contains("当前状态不能进行此操作"));
        // After the refusal the screen stays open.
        assertTrue(!again.isFinishing());
    }

    /** A sub-task the department submitted, of a task the originator sent it. */
    static String submitted(String title) throws Exception {
        login(ORIGINATOR);
        String id = task(title, "12020");
        // The new task was sent only to 12020, and its first sub-task is taken as that
        // department's.
        String son = detail(id).getAsJsonArray("overseeSon").get(0).getAsJsonObject().get("id").getAsString();
        // The sub-task must be posted as HOUSING, because api sends the token of the latest login.
        login(HOUSING);
        // The sub-task is posted with status "13" and a description.
        api("POST", ConstantUtils.overseeSonPreservation, "{\"id\":\"" + son + "\",\"status\":\"13\",\"describe\":\"已办结\"}");
        // Logging back in as the originator leaves the session on the reviewing side for the
        // screen the caller opens next.
        login(ORIGINATOR);
        return son;
    }

    static JsonObject sonOf(String son) throws Exception {
        return api("GET", ConstantUtils.overseeSonDetails + "?id=" + son, null).getAsJsonObject("msg").getAsJsonObject("overseeSonDetails");
    }

    @Test
    public void passOrRejectWithADefaultDeadline() throws Exception {
        String son = submitted("审阅子事项一");
        LookThroughDescribeActivity pass = launch(LookThroughDescribeActivity.class, intent(LookThroughDescribeActivity.class, "id", son, "status", "5"));
        // The status extra "5" opens the pass form, which has the 通过意见 heading and no deadline
        // field.
        assertTrue(screen(pass).contains("通过意见") && !shown(pass, R.id.tv_reject_time));
        tap(pass.findViewById(R.id.base_tv_right1));
        assertEquals("内容描述不能为空", toastText());
        type(pass, R.id.et_content, "同意");
        tap(pass.findViewById(R.id.base_tv_right1));
        waitFor("passed", pass::isFinishing);
        // The result intent hands the sub-task id back to the caller.
        assertEquals(son, shadowOf(pass).getResultIntent().getStringExtra("id"));
        assertEquals("14", sonOf(son).get("status").getAsString());

        son = submitted("审阅子事项二");
        LookThroughDescribeActivity reject = launch(LookThroughDescribeActivity.class, intent(LookThroughDescribeActivity.class, "id", son, "status", "11"));
        // The status extra "11" opens the reject form, which shows the deadline field.
        assertTrue(screen(reject).contains("驳回原因") && shown(reject, R.id.tv_reject_time));
        type(reject, R.id.et_content, "请补充材料");
        // No deadline is picked before submitting, so the stored deadline is the one the screen
        // supplies.
        tap(reject.findViewById(R.id.base_tv_right1));
        waitFor("rejected", reject::isFinishing);
        assertEquals("15", sonOf(son).get("status").getAsString());
        // type=2 with a sub-task id reads that sub-task through overseeDetails.
        JsonObject given = api("GET", ConstantUtils.overseeDetails + "?type=2&id=" + son, null).getAsJsonObject("msg").getAsJsonObject("overseeDetails");
        long deadline = given.get("expect_complete_time").getAsLong();
        // The stored deadline must fall after now and before WEEK, the task's own deadline.
        assertTrue(deadline > System.currentTimeMillis() / 1000 && deadline < WEEK);
    }

    static void pick(ListView list, String name) {
        // A department is chosen by tapping the ll_add_overseeson area of its shown row.
        tap(shownRow(list, name).findViewById(R.id.ll_add_overseeson));
    }

    @Test
    public void assignHandlerDepartmentsWithDeadlines() throws Exception {
        login(ORIGINATOR);
        String id = task("派发子任务", "12020");
        // type "102" adds sub-tasks to the task given by id. time is WEEK, which the 101 case
        // below stores as each department's deadline.
        Intent in = intent(AddOverseeSonActivity.class, "id", id, "type", "102", "unitTypeSeq", "2", "time", "" + WEEK);
        // user_ids holds 11021, the id the 101 case records for 综合股. Here that row is left out of
        // the list, while it shows in the second launch, which passes no user_ids.
        in.putExtra("user_ids", (Serializable) Arrays.asList("11021"));
        AddOverseeSonActivity a = launch(AddOverseeSonActivity.class, in);
        ListView list = a.findViewById(R.id.lv_add_overseeson);
        waitFor("departments", () -> list.getAdapter() != null && shownRow(list, "经发局") != null);
        assertTrue(shownRow(list, "综合股") == null);
        click(a, R.id.tv_submit);
        // Submitting with no department chosen is refused with a toast.
        assertTrue(toastText().contains("数据不能为空"));
        pick(list, "经发局");
        click(a, R.id.tv_submit);
        waitFor("added", a::isFinishing);
        assertTrue(toastText().contains("成功"));
        // The added sub-task shows on the task's detail under the chosen department's name.
        assertTrue(detail(id).getAsJsonArray("overseeSon").toString().contains("经发局"));

        // type 101 assigns a request item to the departments instead
        in = intent(AddOverseeSonActivity.class, "apply_id", "12801", "type", "101", "unitTypeSeq", "2", "time", "" + WEEK);
        // type "101" keys on apply_id instead of id.
        AddOverseeSonActivity assign = launch(AddOverseeSonActivity.class, in);
        ListView list2 = assign.findViewById(R.id.lv_add_overseeson);
        waitFor("departments", () -> list2.getAdapter() != null && shownRow(list2, "综合股") != null);
        pick(list2, "综合股");
        click(assign, R.id.tv_submit);
        waitFor("assigned", assign::isFinishing);
        // server.find reads the stored request record directly. Its first department is 综合股's
        // 11021, with the deadline taken from the time extra and stored as the string form of
        // WEEK.
        JsonArray deps = server.find("applys", "apply_id", "12801").getAsJsonArray("departments");
        assertEquals("11021", deps.get(0).getAsJsonObject().get("department_id").getAsString());
        assertEquals("" + WEEK, deps.get(0).getAsJsonObject().get("deadline").getAsString());
    }

    @Test
    public void handOnWithTheReadOnlyChoice() throws Exception {
        login(ORIGINATOR);
        String id = task("转阅子任务", "12020");
        // zhuanyue "1" launches the screen with the read-only choice set.
        InstructionsChildActivity a = launch(InstructionsChildActivity.class,
                intent(InstructionsChildActivity.class, "id", id, "type", "102", "unitTypeSeq", "2", "time", "" + WEEK, "zhuanyue", "1"));
        ListView list = a.findViewById(R.id.lv_add_overseeson);
        waitFor("departments", () -> list.getAdapter() != null && shownRow(list, "综合股") != null);
        pick(list, "综合股");
        click(a, R.id.tv_submit);
        waitFor("added", a::isFinishing);
        JsonObject added = null;
        // The loop keeps the last sub-task whose JSON mentions 综合股.
        for (JsonElement e : detail(id).getAsJsonArray("overseeSon")) if (e.toString().contains("综合股")) added = e.getAsJsonObject();
        assertEquals("1", added.get("oversee_type").getAsString());
    }

    @Test
    public void pickDepartmentsForTheFilter() throws Exception {
        login(ORIGINATOR);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), InstructionDepartmentActivity.class);
        // Here type is put as an int, unlike the string extras that intent builds.
        in.putExtra("type", 3);
        InstructionDepartmentActivity a = launch(InstructionDepartmentActivity.class, in);
        ListView list = a.findViewById(R.id.xlv_base);
        waitFor("departments", () -> list.getAdapter() != null && shownRow(list, "项目科") != null);
        tap(a.findViewById(R.id.base_tv_right1));
        // Confirming with no department chosen is refused with a toast.
        assertEquals("部门不能为空", toastText());
        pick(list, "项目科");
        tap(a.findViewById(R.id.base_tv_right1));
        assertTrue(a.isFinishing());
        Intent r = shadowOf(a).getResultIntent();
        // Ids and names come back as parallel lists: 项目科 returns as 21 in departments and by name
        // in departmentnames. Arrays.asList equals the returned ArrayList because List.equals
        // compares the elements in order.
        assertEquals(Arrays.asList(21), r.getIntegerArrayListExtra("departments"));
        assertEquals(Arrays.asList("项目科"), r.getStringArrayListExtra("departmentnames"));
    }
}
