/*
 * Collects the descendants of a root view that have an id set, walking the tree breadth-first.
 */
package com.rentedex.cmp.common.view.sticky;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewUtil {

    /**
     * 获取id不为-1的view，类似于textview、imageview之类的view
     */
    public static List<View> getChildViewWithId(View root){
        List<View> viewList=new ArrayList<>();
        if(root!=null&&root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            // This is the queue of groups still to scan. Taking from the front and adding at the
            // back visits the tree level by level, so shallower views come first in the result.
            LinkedList<ViewGroup> linkedList=new LinkedList<>();
            linkedList.add(viewGroup);
            while (!linkedList.isEmpty()){
                ViewGroup vg=linkedList.removeFirst();
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View v=vg.getChildAt(i);
                    if(v instanceof ViewGroup)
                        linkedList.addLast((ViewGroup) vg.getChildAt(i));
                    // -1 is View.NO_ID. A group that has an id is both queued and returned. The
                    // root itself is never added, and a null or non-group root gives an empty
                    // list.
                    if(v.getId()!=-1) viewList.add(v);
                }
            }
        }
        return viewList;
    }

}
