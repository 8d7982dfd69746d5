/*
 * Stand-in for the LFilePicker library's picker screen: a list of the files under the start
 * folder (its sub-folders included) whose names end with one of the filter suffixes. In single
 * mode a tap returns that file; in multi mode the taps check files and the button returns them.
 * The result (RESULT_OK) holds the paths under com.leon.lfilepickerlibrary.c.a_2.a.
 */
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.leon.lfilepickerlibrary.c.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LFilePickerActivity extends Activity {
    public static final String EXTRA_START_PATH = "startPath";
    public static final String EXTRA_MULTI_MODE = "multiMode";
    public static final String EXTRA_FILTER = "fileFilter";

    private final List<String> paths = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String startPath = getIntent().getStringExtra(EXTRA_START_PATH);
        final boolean multiMode = getIntent().getBooleanExtra(EXTRA_MULTI_MODE, true);
        String[] filter = getIntent().getStringArrayExtra(EXTRA_FILTER);

        if (startPath != null) {
            collect(new File(startPath), filter, paths);
        }
        Collections.sort(paths);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(startPath);
        root.addView(title);

        listView = new ListView(this);
        listView.setChoiceMode(multiMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(this,
                multiMode ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1,
                paths));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!multiMode) {
                    ArrayList<String> chosen = new ArrayList<>();
                    chosen.add(paths.get(position));
                    finishWith(chosen);
                }
            }
        });

        if (multiMode) {
            Button done = new Button(this);
            done.setText(android.R.string.ok);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> chosen = new ArrayList<>();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < paths.size(); i++) {
                        if (checked != null && checked.get(i)) {
                            chosen.add(paths.get(i));
                        }
                    }
                    finishWith(chosen);
                }
            });
            root.addView(done);
        }
        setContentView(root);
    }

    private void finishWith(ArrayList<String> chosen) {
        Intent data = new Intent();
        data.putStringArrayListExtra(a_2.a, chosen);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Gathers every matching file under the folder and all its sub-folders into one flat list,
     * which onCreate then sorts by full path. The library's own picker instead shows one folder at
     * a time, with its sub-folders as rows the user opens.
     */
    private static void collect(File dir, String[] filter, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, filter, out);
            } else if (matches(file.getName(), filter)) {
                out.add(file.getAbsolutePath());
            }
        }
    }

    private static boolean matches(String name, String[] filter) {
        if (filter == null || filter.length == 0) {
            return true;
        }
        String lower = name.toLowerCase();
        for (String suffix : filter) {
            if (lower.endsWith(suffix.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
