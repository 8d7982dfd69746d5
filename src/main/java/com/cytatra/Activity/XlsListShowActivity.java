/*
 * Lists the files of the xls directory and returns the one the user taps to the caller. The
 * absolute path of that file is sent back in the "path" extra with result code 101.
 */
package com.cytatra.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cytatra.Adapter.XlsListAdapter;
import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.MyDividerItemDecoration;

import java.io.File;
import java.io.FilenameFilter;

public class XlsListShowActivity extends BaseActivity {
    private RecyclerView recyclerView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xls_list);
        recyclerView = findViewById(R.id.rv_xls_list);
        // Only entries named exactly "xlsx" or "xls" are excluded; a file such as "a.xls" is still
        // listed.
        final File[] files = new File(AppConfig.xlsDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !name.equals("xlsx") && !name.equals("xls");
            }
        });
        // listFiles returns null when the directory is missing or cannot be read, and then the
        // list gets no adapter.
        if (files != null) {
            recyclerView.setAdapter(new XlsListAdapter(this, files).setItemClickListener(
                    new XlsListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // setResult sends this intent back to the caller; the
                            // PrintfEditActivity class set on it does not start that activity.
                            Intent intent = new Intent(XlsListShowActivity.this, PrintfEditActivity.class);
                            intent.putExtra("path", files[position].getAbsolutePath());
                            setResult(101, intent);
                            XlsListShowActivity.this.finish();
                        }
                    }));
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }
    }
}
