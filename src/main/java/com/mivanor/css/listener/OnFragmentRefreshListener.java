/*
 * Callback contract that hands a refreshed list of untyped objects to whoever implements it.
 */
package com.mivanor.css.listener;

import java.util.List;

/**
 * Description:fragment和Activity直接交互需要用到的监听
 */
public interface OnFragmentRefreshListener {
    void onRefreshFragment(List<Object> list);
}
