/*
 * Displays a PDF named by the FILE_NAME extra, taking the path relative to the external storage
 * root, and shows its full path in a text line above it. Without extras the activity closes at
 * once.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class pdf_activity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_layout);
        getSupportActionBar().hide();

        TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
        Bundle extras = getIntent().getExtras();

        PDFView pdf_view = (PDFView) findViewById(R.id.pdfView);

        if (extras != null) {

            String filename = extras.getString("FILE_NAME");

            // FILE_NAME is treated as a path below the external storage directory. For example,
            // "report.pdf" becomes that root plus "/report.pdf".
            File pdfFile = new File(Environment.getExternalStorageDirectory(),filename);

            // The absolute path is put into the pdf_saved string so the user can see where the
            // file is stored.
            txtLocation.setText(  getResources().getString(R.string.pdf_saved, pdfFile.getAbsolutePath()));

            // The file is loaded with the PDF viewer's default settings.
            pdf_view.fromFile(pdfFile).load();
        }
        else{
            finish();
        }

    }
}
