/*
 * Lays out a scrolling column of buttons above one text view that collects log lines. Subclasses
 * add buttons and call print from any callback. Buttons and the log carry tags so a scripted run
 * can find them by text.
 */
package com.ixtalor.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 示例游戏的界面：一列按钮（tag 即其文字），其下是结果日志（tag "log"），每条结果一行。
 */
abstract class ExampleScreen extends Activity {

    /**
     * Set in onCreate, so addButton works only after super.onCreate has run; buttons appear in the
     * order addButton is called.
     */
    private LinearLayout buttons;
    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttons);
        log = new TextView(this);
        log.setTag("log");
        root.addView(log);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    protected void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        // The tag equals the label, so labels should be unique if a lookup by tag is to find
        // exactly one button.
        button.setTag(text);
        button.setOnClickListener(listener);
        buttons.addView(button);
    }

    protected void print(final String line) {
        // SDK 的部分回调（如小号切换结果）来自其它线程，日志在 UI 线程追加
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.append(line + "\n");
            }
        });
    }
}
