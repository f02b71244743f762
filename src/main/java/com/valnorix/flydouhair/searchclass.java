/*
 * Reads a search term and opens secondclass on a search URL built from it, passing "pd" as
 * "search" so it is not treated like a list entry. An empty field only shows a toast. The back
 * button finishes this screen. The raw term is passed as the title, and the URL carries it in
 * encoded form.
 */
package com.valnorix.flydouhair;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class searchclass extends Activity {
    private Button button_search_dialog_search;
    private Button button_search_dialog_back;
    private EditText edittext_search_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_dialog);

        button_search_dialog_search = (Button) findViewById(R.id.button_search_dialog_search);
        button_search_dialog_back = (Button) findViewById(R.id.button_search_dialog_back);
        edittext_search_dialog = (EditText) findViewById(R.id.edittext_search_dialog);

        button_search_dialog_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strsearch = edittext_search_dialog.getText().toString();
                // Only the exact empty string is rejected; input made only of spaces passes and is
                // searched.
                if (strsearch.equals("")) {
                    Toast.makeText(searchclass.this, "请输入内容后再搜索！", Toast.LENGTH_SHORT).show();
                } else {
                    // Uri.encode percent-encodes the term so spaces, ampersands and Chinese
                    // characters survive in the query; for example "a b" becomes "a%20b".
                    String strhref = "http://jingyan.baidu.com/search?word=" + Uri.encode(strsearch);
                    Intent intent = new Intent(searchclass.this, secondclass.class);
                    // The title shows the term as typed, not the encoded form.
                    intent.putExtra("posttitle", strsearch);
                    intent.putExtra("posthref", strhref);
                    intent.putExtra("pd", "search");
                    startActivityForResult(intent, 0);
                }
            }
        });

        button_search_dialog_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen; the screen that started it is shown again.
                finish();
            }
        });
    }
}
