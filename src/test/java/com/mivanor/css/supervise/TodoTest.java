package com.mivanor.css.supervise;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.mivanor.css.R;
import com.mivanor.css.ui.KeyProject.CityToDoActivity;
import com.mivanor.css.ui.KeyProject.NewDubanToduFragment;
import com.mivanor.css.ui.Supervise.SuperviseDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TodoTest extends SuperviseTestBase {

    /**
     * The 督办 tab of the to-do screen: the NewDubanToduFragment CityToDoActivity holds, or, where it holds none, one
     * added to that screen with the arguments the tab gets.
     */
    static NewDubanToduFragment open(String loginid) throws Exception {
        login(loginid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityToDoActivity.class);
        intent.putExtra("permissions", (Serializable) permissions("ALL"));
        CityToDoActivity a = launch(CityToDoActivity.class, intent);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof NewDubanToduFragment) return (NewDubanToduFragment) f;
        NewDubanToduFragment f = new NewDubanToduFragment();
        Bundle args = new Bundle();
        args.putSerializable("permissions", (Serializable) permissions("ALL"));
        args.putSerializable("type", "3");
        args.putSerializable("task_type", "1");
        f.setArguments(args);
        host(a, f);
        return f;
    }

    @Test
    public void toDoItemsOpenTheirDetail() throws Exception {
        NewDubanToduFragment f = open(HOUSING);
        waitFor("rows", () -> rows(f).contains("停车场收费整治"));
        assertTrue(!rows(f).contains("背街小巷照明"));
        int n = rows(f).split("\\|").length;
        TabLayout tabs = f.getActivity().findViewById(R.id.tb_title_supervision);
        if (f.getId() != android.R.id.content) assertEquals("督办(" + n + ")", tabs.getTabAt(0).getText());
        tap(recycler(f), "停车场收费整治", false);
        Intent next = nextStarted(f.getActivity());
        assertEquals(SuperviseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12011", next.getStringExtra("supervise_id"));
    }

    @Test
    public void originatorRevokesFromTheToDoList() throws Exception {
        NewDubanToduFragment f = open(ORIGINATOR);
        waitFor("rows", () -> rows(f).contains("社区垃圾分类"));
        tap(recycler(f), "社区垃圾分类", true);
        dialogYes();
        waitFor("the revoke", () -> "撤销成功！".equals(toastText()));
        waitFor("reload", () -> !rows(f).contains("社区垃圾分类"));
        assertEquals("1", item("12010").get("status").getAsString());
    }
}
