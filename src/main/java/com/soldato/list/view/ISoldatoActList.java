/*
 * Callbacks the presenter calls on the main thread: list pages from refresh or loadMore, posters,
 * activity types, the end of a list load, and a sign-in check result keyed by actId.
 */
package com.soldato.list.view;

import com.soldato.util.object.act.SoldatoActDetailInfo;
import com.soldato.util.object.act.SoldatoActTypeInfo;
import com.soldato.util.object.act.SoldatoPosterInfo;

import java.util.List;

public interface ISoldatoActList {
    void onRefresh(List<SoldatoActDetailInfo> actList);
    void onMore(List<SoldatoActDetailInfo> actList);
    void onPictures(List<SoldatoPosterInfo> posters);
    void onLoadComplete();
    void onActTypeList(List<SoldatoActTypeInfo> actTypeList);
    void onSignResult(String actId, boolean isSigned, String msg);
}
