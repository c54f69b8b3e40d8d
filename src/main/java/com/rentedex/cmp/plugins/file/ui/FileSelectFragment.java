/*
 * Lists the plain files in the app's external Downloads directory, newest first, as a checkable
 * list. A max of 1 or less gives single choice; a higher max gives multiple choice, capped at max.
 * OK returns the checked files' absolute paths, in list order, under C_sFileSelect_RESULT_Paths
 * with RESULT_OK, then finishes the activity.
 */
package com.rentedex.cmp.plugins.file.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentedex.cmp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Picks files among the app's downloaded documents, newest first, up to the given number; the
 * paths go back as the activity's result.
 */
public class FileSelectFragment extends Fragment {
    public static final String C_sFileSelect_Title = "fileSelectTitle";
    public static final String C_sFileSelect_Type = "fileSelectType";
    public static final String C_sFileSelect_Max = "fileSelectMax";
    public static final String C_sFileSelect_RESULT_Paths = "fileSelectPaths";
    /** Pick files and hand their paths back. */
    public static final int C_iFileSelect_Type_Select = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_select, container, false);
        // Both missing arguments and a missing key give 1, which selects single-choice mode below.
        final int max = getArguments() == null ? 1 : getArguments().getInt(C_sFileSelect_Max, 1);
        // The directory may be null when external storage is unavailable; the list is then empty.
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Keeps only plain files, so subdirectories are not listed.
        File[] found = dir == null ? null : dir.listFiles(File::isFile);
        final List<File> files = found == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(found));
        // Comparing b before a sorts descending: files modified at 300 and 100 ms list as 300,
        // then 100.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        final ListView list = view.findViewById(R.id.file_select_list);
        // Shown in place of the list when no files were found.
        list.setEmptyView(view.findViewById(R.id.file_select_empty));
        list.setChoiceMode(max > 1 ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_checked, names));
        list.setOnItemClickListener((parent, item, position, id) -> {
            // A click that pushes the checked count past max unchecks that row again: with max 2
            // and two rows checked, a third click is undone.
            if (list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
            }
        });
        view.findViewById(R.id.file_select_ok).setOnClickListener(v -> {
            ArrayList<String> paths = new ArrayList<>();
            // List positions match indexes in files, because names was built in the same order.
            for (int i = 0; i < files.size(); i++) {
                if (list.isItemChecked(i)) {
                    paths.add(files.get(i).getAbsolutePath());
                }
            }
            // With nothing checked, the result is still RESULT_OK, carrying an empty list.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(C_sFileSelect_RESULT_Paths, paths));
            getActivity().finish();
        });
        return view;
    }
}
