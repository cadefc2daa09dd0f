/*
 * Covers the matters list screen: opening it per role, its tabs and all-or-mine switch, title
 * search, paging, opening rows by state and kind, revoking, deleting drafts and filtering. Tasks
 * are seeded through Session as one user, then the screen is opened as another user through open,
 * which DetailTest also calls. List fragments are fetched through list, and their rows are checked
 * by text. Each step waits on a visible change before the next one acts.
 */
package com.mivanor.css.oversee;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.ui.Supervise.AddNewInstructionActivity;
import com.mivanor.css.ui.Supervise.AddNewSuperviseActivity;
import com.mivanor.css.ui.Supervise.InstructionChildDetailActivity;
import com.mivanor.css.ui.Supervise.InstructionChildFragment;
import com.mivanor.css.ui.Supervise.InstructionParentDetailActivity;
import com.mivanor.css.ui.Supervise.InstructionScreeningActivity;
import com.mivanor.css.ui.Supervise.LBAddInstructionActivity;
import com.mivanor.css.ui.Supervise.SupervisionMattersActivity;
import com.mivanor.css.view.MyViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MattersTest extends OverseeTestBase {

    /** Opens the matters screen as the home dashboard does, with the user's OVERSEE permissions. */
    static SupervisionMattersActivity open(String loginid) throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), loginid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupervisionMattersActivity.class);
        intent.putExtra("user_type_id", "1");
        intent.putExtra("permissions", (Serializable) Session.permissions());
        final SupervisionMattersActivity a = launch(SupervisionMattersActivity.class, intent);
        // The pages exist only once the view pager has an adapter, which is waited for before
        // idle() and the return.
        waitFor("the pages", () -> ((MyViewPager) a.findViewById(R.id.mvp_content_supervision)).getAdapter() != null);
        idle();
        return a;
    }

    @Test
    public void openMattersShowsTabsAndAddByPermission() throws Exception {
        SupervisionMattersActivity a = open(Session.CHIEF);
        // For CHIEF, the add button opens the supervision form. After btn_instruction switches the
        // screen to instructions, it opens the instruction form.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_add).getVisibility());
        tap(a.findViewById(R.id.iv_add));
        assertEquals(AddNewSuperviseActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        tap(a.findViewById(R.id.btn_instruction));
        tap(a.findViewById(R.id.iv_add));
        assertEquals(AddNewInstructionActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        SupervisionMattersActivity clerk = open(Session.CLERK);
        // CLERK has no add button in either mode.
        assertEquals(View.GONE, clerk.findViewById(R.id.iv_add).getVisibility());
        tap(clerk.findViewById(R.id.btn_instruction));
        assertEquals(View.GONE, clerk.findViewById(R.id.iv_add).getVisibility());

        SupervisionMattersActivity secretary = open(Session.SECRETARY);
        tap(secretary.findViewById(R.id.btn_instruction));
        tap(secretary.findViewById(R.id.iv_add));
        Intent lb = nextStarted(secretary);
        assertEquals(LBAddInstructionActivity.class.getName(), lb.getComponent().getClassName());
        // In instruction mode, SECRETARY's add opens the leader form with the OVERSEE_ADD
        // permission extra.
        assertEquals("OVERSEE_ADD", lb.getStringExtra("permission"));
    }

    @Test
    public void tabsAndAllOrMine() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CLERK);
        // The first task is created as CLERK and the second as CHIEF, so only the second belongs
        // to CHIEF.
        Session.add("1", "全部可见的督办", "1", "11010");
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        Session.add("1", "我发起的督办", "1", "11010");
        SupervisionMattersActivity a = open(Session.CHIEF);
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals("编辑中", tabs.getTabAt(0).getText());
        assertEquals("进行中", tabs.getTabAt(1).getText());
        View select = a.findViewById(R.id.ll_select);
        // The all/mine bar ll_select is hidden on the first tab (编辑中) and shown on the second
        // (进行中).
        assertEquals(View.GONE, select.getVisibility());
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, select.getVisibility());
        InstructionChildFragment doing = list(a, 0, "1");
        // Mine is the default, so the CLERK's task is absent until iv_all is tapped and gone again
        // after iv_me.
        assertFalse(rows(doing).contains("全部可见的督办"));
        tap(a.findViewById(R.id.iv_all));
        waitRow(doing, "全部可见的督办");
        tap(a.findViewById(R.id.iv_me));
        waitFor("mine only", () -> !rows(doing).contains("全部可见的督办"));

        SupervisionMattersActivity clerk = open(Session.CLERK);
        // CLERK gets the same two tabs.
        assertEquals(2, ((TabLayout) clerk.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void listShowsTasksToOriginatorAndExecutorAndSearchesTitle() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        Session.add("1", "列表督办甲", "1", "21");
        Session.add("1", "列表督办乙", "1", "21");
        SupervisionMattersActivity a = open(Session.CHIEF);
        InstructionChildFragment doing = list(a, 0, "1");
        waitRow(doing, "列表督办甲");
        // A row shows the task status 督办登记 and the originator as title plus name.
        assertTrue(rows(doing).contains("督办登记"));
        assertTrue(rows(doing).contains("主任王主任"));

        EditText search = doing.getView().findViewById(R.id.edit_search);
        search.setText("列表督办乙");
        // The search runs on an ENTER key press in edit_search. An empty box is refused with a
        // toast.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the search", () -> !rows(doing).contains("列表督办甲"));
        assertTrue(rows(doing).contains("列表督办乙"));
        search.setText("");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(toast("搜索标题不能为空！"));

        SupervisionMattersActivity clerk = open(Session.CLERK);
        InstructionChildFragment todo = list(clerk, 0, "1");
        waitRow(todo, "列表督办甲");
        // On the executor side, CLERK sees the same task with status 处理中.
        assertTrue(rows(todo).contains("处理中"));
    }

    @Test
    public void listPagesTwentyAtATime() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        // Twenty-one tasks are made, so a first page of 20 leaves exactly one for the second page.
        for (int i = 1; i <= 21; i++) Session.add("1", "分页督办" + i, "1", "21");
        SupervisionMattersActivity a = open(Session.CHIEF);
        InstructionChildFragment doing = list(a, 0, "1");
        settle();
        EditText search = doing.getView().findViewById(R.id.edit_search);
        search.setText("分页督办");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The search narrows the list to these tasks. Page one must show 20 items and include
        // 分页督办21.
        waitFor("page 1", () -> rows(doing).contains("分页督办21") && recycler(doing).getAdapter().getItemCount() == 20);
        settle();
        // onMoreAsked is called directly, not by scrolling, and the second page must bring the
        // adapter to 21 items.
        doing.onMoreAsked(20, 1, 19);
        waitFor("page 2", () -> recycler(doing).getAdapter().getItemCount() == 21);
        // all 21 of totalRecorder are shown: no more is asked for
        doing.onMoreAsked(21, 1, 20);
        idle();
        assertEquals(21, recycler(doing).getAdapter().getItemCount());
    }

    @Test
    public void openTaskByStatusAndType() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        // Three tasks are seeded: a supervision draft ("-1"), a sent supervision ("1") and an
        // instruction draft, which later appears only in instruction mode.
        String draft = Session.add("1", "打开草稿", "-1", "21");
        String sent = Session.add("1", "打开已派", "1", "21");
        Session.add("2", "打开批示草稿", "-1", "11010");
        SupervisionMattersActivity a = open(Session.CHIEF);
        InstructionChildFragment drafts = list(a, 0, "-1");
        waitRow(drafts, "打开草稿");
        // A draft row opens the supervision form with its id as supervise_id. A sent row opens the
        // parent detail with id and type "1".
        tap(drafts, "打开草稿", false);
        Intent edit = nextStarted(a);
        assertEquals(AddNewSuperviseActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(draft, edit.getStringExtra("supervise_id"));
        InstructionChildFragment doing = list(a, 0, "1");
        waitRow(doing, "打开已派");
        tap(doing, "打开已派", false);
        Intent detail = nextStarted(a);
        assertEquals(InstructionParentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(sent, detail.getStringExtra("id"));
        assertEquals("1", detail.getStringExtra("type"));
        tap(a.findViewById(R.id.btn_instruction));
        InstructionChildFragment instrDrafts = list(a, 1, "-1");
        waitRow(instrDrafts, "打开批示草稿");
        tap(instrDrafts, "打开批示草稿", false);
        // An instruction draft opens the instruction form instead.
        assertEquals(AddNewInstructionActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        SupervisionMattersActivity clerk = open(Session.CLERK);
        InstructionChildFragment todo = list(clerk, 0, "1");
        waitRow(todo, "打开已派");
        tap(todo, "打开已派", false);
        Intent child = nextStarted(clerk);
        assertEquals(InstructionChildDetailActivity.class.getName(), child.getComponent().getClassName());
        assertEquals("2", child.getStringExtra("type"));
        // For CLERK, the sent task opens the child detail with type "2" and son_id equal to id.
        assertEquals(child.getStringExtra("id"), child.getStringExtra("son_id"));
    }

    @Test
    public void revokeFromRowAndFromLongPressMenu() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        Session.add("1", "撤销甲", "1", "21");
        Session.add("1", "撤销乙", "1", "21");
        SupervisionMattersActivity a = open(Session.CHIEF);
        InstructionChildFragment doing = list(a, 0, "1");
        waitRow(doing, "撤销甲");
        View row = null;
        // The row view is searched among the recycler's laid-out children. If several match, the
        // last one wins, and if none matches, row stays null.
        for (int i = 0; i < recycler(doing).getChildCount(); i++) {
            if (texts(recycler(doing).getChildAt(i)).contains("撤销甲")) row = recycler(doing).getChildAt(i);
        }
        tap(row.findViewById(R.id.tv_revoke));
        // A row revoke shows 修改成功 and drops the task from the in-progress list. The refreshed
        // draft list then shows it as 已撤销.
        waitFor("the revoke", () -> toast("修改成功") && !rows(doing).contains("撤销甲"));
        list(a, 0, "-1").onRefresh();
        waitRow(list(a, 0, "-1"), "撤销甲");
        assertTrue(rows(list(a, 0, "-1")).contains("已撤销"));

        // The long-press menu is the latest popup, and on a sent task its second entry, tv_two,
        // offers 撤销.
        tap(doing, "撤销乙", true);
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView revoke = pw.getContentView().findViewById(R.id.tv_two);
        assertEquals("撤销", revoke.getText().toString());
        tap(revoke);
        waitFor("the revoke", () -> !rows(doing).contains("撤销乙"));

        // a revoked task is offered for deletion only
        list(a, 0, "-1").onRefresh();
        waitRow(list(a, 0, "-1"), "撤销乙");
        tap(list(a, 0, "-1"), "撤销乙", true);
        pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, pw.getContentView().findViewById(R.id.tv_two).getVisibility());
    }

    @Test
    public void deleteDraftByLongPressOnlyForOriginator() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        Session.add("1", "要删除的草稿", "-1", "21");
        SupervisionMattersActivity a = open(Session.CHIEF);
        InstructionChildFragment drafts = list(a, 0, "-1");
        waitRow(drafts, "要删除的草稿");
        // On a draft, the long-press menu offers 删除 in tv_one and hides tv_two.
        tap(drafts, "要删除的草稿", true);
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView delete = pw.getContentView().findViewById(R.id.tv_one);
        assertEquals("删除", delete.getText().toString());
        assertEquals(View.GONE, pw.getContentView().findViewById(R.id.tv_two).getVisibility());
        tap(delete);
        waitFor("the delete", () -> toast("删除成功"));
        // The server row must be gone before the list is checked, and the list drops the row
        // afterwards.
        assertNull(server.find("oversees", "title", "要删除的草稿"));
        waitFor("the list", () -> !rows(drafts).contains("要删除的草稿"));
    }

    @Test
    public void filterByTypeAndTransfer() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        Session.add("1", "筛选督办甲", "1", "21");
        Session.add("1", "筛选督办乙", "1", "21");
        SupervisionMattersActivity a = open(Session.CHIEF);
        InstructionChildFragment doing = list(a, 0, "1");
        waitRow(doing, "筛选督办乙");
        tap(a.findViewById(R.id.iv_choose));
        Intent toFilter = nextStarted(a);
        // The filter screen is started with type "1" and hides ll_one. Its type buttons load
        // asynchronously.
        assertEquals("1", toFilter.getStringExtra("type"));
        InstructionScreeningActivity f = launch(InstructionScreeningActivity.class, toFilter);
        assertEquals(View.GONE, f.findViewById(R.id.ll_one).getVisibility());
        waitFor("the types", () -> texts(f.findViewById(R.id.ll_type)).contains("加急"));
        ((EditText) f.findViewById(R.id.et_title)).setText("筛选督办甲");
        tap(f.findViewById(R.id.tv_confirm));
        assertTrue(f.isFinishing());
        // Confirming finishes the filter screen with a result. With no type tapped,
        // oversee_type_id is "0".
        Intent result = shadowOf(f).getResultIntent();
        assertEquals("0", result.getStringExtra("oversee_type_id"));
        // The result is delivered through Robolectric's receiveResult for the same intent. The
        // list must then keep only the matching title.
        shadowOf(a).receiveResult(toFilter, android.app.Activity.RESULT_OK, result);
        waitFor("the filtered list", () -> !rows(doing).contains("筛选督办乙"));
        assertTrue(rows(doing).contains("筛选督办甲"));
    }
}
