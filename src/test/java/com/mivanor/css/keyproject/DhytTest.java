/*
 * Tests linking a key-project row to a project of the other app. One test walks the whole chain:
 * the link icon on an unbound sub-project toasts and opens DhytProjectListActivity, search narrows
 * that list, and a row opens DhytProjectDetailActivity. Confirming the bind there writes
 * yt_project_id on the server and finishes with RESULT_OK, and the results are handed back to the
 * list screen and then to KeyProjectActivity. The other test checks that the icon shows only on
 * bound rows, that tapping it asks to link the account, and that an unknown project hides the bind
 * button.
 */
package com.mivanor.css.keyproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.KeyProject.DhytProjectDetailActivity;
import com.mivanor.css.ui.KeyProject.DhytProjectListActivity;
import com.mivanor.css.ui.KeyProject.KeyProjectActivity;
import com.mivanor.css.ui.thirdattachment.DHYTRelevanceActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open or link the project of the other app (地厚云图) from a key-project row. */
public class DhytTest extends JobTestBase {

    @Test
    public void theCentreBindsASubProjectAndThenOpensTheOtherApp() throws Exception {
        Kp.login(Kp.CENTRE);
        // what MainActivity stores once the user's account of the other app is linked
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).save("dhyt_user_id", "9001");
        KeyProjectActivity a = ProjectListTest.openProjects("99");
        XListView approve = ProjectListTest.list(a, "2");
        // The link icon on an unbound sub-project toasts and starts the project list with that
        // sub-project's id, 14103.
        tap(Kp.shownRow(approve, "红都水厂二期管网").findViewById(R.id.iv_dhyt_relevance));
        assertEquals("请先关联地厚云图项目！", toastText());
        Intent toList = nextStarted(a);
        assertEquals(DhytProjectListActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals("14103", toList.getStringExtra("project_son_id"));

        DhytProjectListActivity groups = launch(DhytProjectListActivity.class, toList);
        ListView list = groups.findViewById(R.id.list_view);
        // Three projects of the other app are listed before any search.
        waitFor("the other app's projects", () -> Kp.count(list) == 3);
        EditText search = groups.findViewById(R.id.edit_search);
        // typed, then cancelled: the box is emptied and all are listed again
        search.setText("管网");
        // Cancel empties the box, and after settling all three projects are listed again.
        tap(groups.findViewById(R.id.tv_search_cancel));
        assertEquals("", search.getText().toString());
        settle();
        assertEquals(3, Kp.count(list));
        search.setText("管网");
        search.requestFocus();
        shadowOf(groups).setCurrentFocus(search); // the host keeps the focused view itself
        // The Enter key-down on the box runs the search, leaving one row.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the search", () -> Kp.count(list) == 1);
        Kp.clickRow(list, "沙洲坝管网(一张图)");
        Intent toDetail = nextStarted(groups);
        assertEquals("14302", toDetail.getStringExtra("project_group_id"));

        DhytProjectDetailActivity detail = launch(DhytProjectDetailActivity.class, toDetail);
        TextView bind = detail.findViewById(R.id.tv_relevance);
        // The bind button becomes VISIBLE only after the project's details load.
        waitFor("the project", () -> bind.getVisibility() == View.VISIBLE);
        assertEquals("3000m²", ((TextView) detail.findViewById(R.id.tv_area)).getText().toString());
        assertEquals("江西省赣州市瑞金市沙洲坝镇", ((TextView) detail.findViewById(R.id.tv_region)).getText().toString());
        tap(bind);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否绑定该项目?", String.valueOf(shadowOf(ask).getMessage()));
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        // The bind finishes the detail screen once the server has accepted it, so the wait is on
        // isFinishing.
        waitFor("the binding", detail::isFinishing);
        assertEquals("绑定成功！", toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // the sub-project is bound, not its main project
        assertEquals("14302", server.find("projects", "project_son_id", "14103").get("yt_project_id").getAsString());

        // Results are handed back by hand with receiveResult: first the detail's result to the
        // list screen, which then finishes with RESULT_OK, then the list's result to
        // KeyProjectActivity.
        shadowOf(groups).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(groups.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        shadowOf(a).receiveResult(toList, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        // reloaded: the bound row now goes to the other app, which is not installed, so to its download page
        waitFor("the reload", () -> {
            tap(Kp.shownRow(approve, "红都水厂二期管网").findViewById(R.id.iv_dhyt_relevance));
            Intent next = nextStarted(a);
            return next != null && Intent.ACTION_VIEW.equals(next.getAction())
                    && ConstantUtils.dhytUploadUrl.equals(String.valueOf(next.getData()));
        });
    }

    @Test
    public void othersSeeTheLinkOnlyOnBoundProjectsAndAreAskedToLinkTheirAccount() throws Exception {
        Kp.login(Kp.MANAGER);
        KeyProjectActivity a = ProjectListTest.openProjects("1");
        XListView all = ProjectListTest.list(a, "0");
        // An unbound row hides the icon and a bound one shows it. Tapping asks to link the
        // account, and confirming opens DHYTRelevanceActivity.
        assertEquals(View.GONE, Kp.row(all, "金山大道工程").findViewById(R.id.iv_dhyt_relevance).getVisibility());
        View bound = Kp.shownRow(all, "瑞金大桥").findViewById(R.id.iv_dhyt_relevance);
        assertEquals(View.VISIBLE, bound.getVisibility());
        tap(bound);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否关联地厚云图账号?", String.valueOf(shadowOf(ask).getMessage()));
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(DHYTRelevanceActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        // a project of the other app that does not exist
        DhytProjectDetailActivity missing = launch(DhytProjectDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DhytProjectDetailActivity.class).putExtra("project_group_id", "14999"));
        // Project group 14999 has no record, so the request fails with a toast and the bind button
        // stays GONE.
        waitFor("the refusal", () -> "网络请求失败,请稍后重试".equals(toastText()));
        assertEquals(View.GONE, missing.findViewById(R.id.tv_relevance).getVisibility());
    }
}
