/*
 * Lets the user pick a date range and a file name, then draws the stored weight entries for that
 * range into a multi-page PDF with wider-than-tall pages, saves it to external storage and opens
 * it in pdf_activity. The range checkboxes, the custom from/to fields and the file name all feed
 * CheckButtonState, which enables or disables the export button. The date picker stores the custom
 * bounds in the from_ and to_ fields, and CreatePDF reads them from there. CreatePDF fetches rows
 * through AppUtilDAO, draws a profile block, then calls DrawHeader and DrawRow on the shared
 * canvas field, starting a new page with a fresh header when the next row would come near the
 * bottom. A background task loads the profile picture into the static AppConfig.PROFILE_PIC, which
 * CreatePDF uses if it has been set by then.
 */
package com.talbetix.weight.tracker;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;
import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.User;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class export_activity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    TextView txtTitle;
    ImageView imgicon,imgback;
    CheckBox chkLast30Days, chkLast3M, chkLast6M, chkLast12M, chkLifetime,chkCustom;
    Button btnExport;
    RelativeLayout layoutbtnExport;
    /**
     * Canvas of the PDF page being drawn; CreatePDF reassigns it on every page break, and
     * DrawHeader and DrawRow draw onto whatever page it currently points to.
     */
    Canvas canvas;
    /**
     * Page margin in PDF units, used for the left edge, the right edge of the row rectangles and
     * the top of continuation pages.
     */
    int padding = 20;
    /**
     * Extra vertical gap added after each line of the profile text block.
     */
    int linegap = 5;
    EditText etxtFileName,etxtFrom,etxtTo;
    PDFView pdfViwer;
    /**
     * Created fresh in each CreatePDF call; DrawHeader also changes mWhiteBrush (center alignment,
     * size 20), and CreatePDF then relies on that size when placing the first row.
     */
    Paint mBlackBrush, mBlueBrush, mWhiteBrush, mOddBrush, mEvenBrush;
    /**
     * Rows for the selected range, replaced on each export.
     */
    List<DataItem> dataLst = null;

    /**
     * Request code matched in onRequestPermissionsResult; the rationale dialog reuses it so its
     * re-request lands in the same handler.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    Dialog dlgConfirm;
    AppUtilDAO Dao;
    RegistrationUtilDAO regDao;
    User user;
    /**
     * Custom range bounds set by the date picker, with 1-based months; they stay 0 until a date is
     * picked.
     */
    int from_year,from_month,from_day,to_year,to_month,to_day;
    ImageButton imgbtnCalendarFrom,imgbtnCalendarTo;
    LinearLayout layoutCustom;

    /**
     * Modal wait dialog shown around the export in onClick; it cannot be cancelled by back press
     * or an outside touch.
     */
    private ProgressDialog pDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper with the configured language code before the
        // activity uses it, so later getString calls go through that wrapped context.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_layout);
        getSupportActionBar().hide();

        // Starts the profile picture download at once so it has the most time to finish before the
        // user exports.
        new GetProfilePic().execute();

        txtTitle=findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.setting_pdf));
        imgicon=findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.icon_pdf);
        imgback=findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        btnExport=findViewById(R.id.btnExport);
        layoutbtnExport=findViewById(R.id.layoutbtnExport);
        // Asks for external storage write access up front, because CreatePDF writes to the
        // external storage root.
        if (!checkPermission()) {
            requestPermission();
        }
        btnExport.setOnClickListener(this);
        layoutbtnExport.setOnClickListener(this);
        chkLast30Days=findViewById(R.id.chkLast30Days);
        chkLast3M=findViewById(R.id.chkLast3M);
        chkLast6M=findViewById(R.id.chkLast6M);
        chkLast12M=findViewById(R.id.chkLast12M);
        chkLifetime=findViewById(R.id.chkLifetime);
        chkCustom=findViewById(R.id.chkCustom);
        chkLast30Days.setOnCheckedChangeListener(this);
        chkLast3M.setOnCheckedChangeListener(this);
        chkLast6M.setOnCheckedChangeListener(this);
        chkLast12M.setOnCheckedChangeListener(this);
        chkLifetime.setOnCheckedChangeListener(this);
        chkCustom.setOnCheckedChangeListener(this);
        etxtFrom=findViewById(R.id.etxtFrom);
        etxtTo=findViewById(R.id.etxtTo);
        etxtFileName=findViewById(R.id.etxtFileName);
        pdfViwer=findViewById(R.id.pdfView);
        // The default name is set before the TextWatcher is attached, so it does not trigger
        // CheckButtonState; the call at the end of onCreate covers that instead.
        SetPDFName();

        pDialog = new ProgressDialog(this,R.style.WaitDialogStyle);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        // Re-evaluates the export button on every edit, so clearing the name disables export.
        etxtFileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CheckButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        layoutCustom=findViewById(R.id.layoutCustom);
        // The custom date fields stay hidden until chkCustom is checked.
        layoutCustom.setVisibility(View.GONE);

        Dao=new AppUtilDAO(this);
        regDao=new RegistrationUtilDAO(this);

        // Profile used for the PDF header text and for the kg/lbs and cm/ft choice in DrawRow.
        user=regDao.GetUser();

        imgbtnCalendarFrom=findViewById(R.id.imgbtnCalendarFrom);
        imgbtnCalendarTo=findViewById(R.id.imgbtnCalendarTo);
        imgbtnCalendarFrom.setOnClickListener(this);
        imgbtnCalendarTo.setOnClickListener(this);

        // Sets the initial button state; with no range checked yet, export starts disabled.
        CheckButtonState();
    }

    //Check button state
    private void CheckButtonState(){
        // Export is allowed when the name is non-empty and one of the preset ranges is checked, or
        // custom is checked with both From and To filled in.
        boolean val =(chkLast30Days.isChecked() || chkLast3M.isChecked() ||
                      chkLast6M.isChecked() || chkLast12M.isChecked() || chkLifetime.isChecked() ||
                      (chkCustom.isChecked() && etxtFrom.getText().length()>0 && etxtTo.getText().length()>0)) && (etxtFileName.getText().length()>0);

        btnExport.setEnabled(val);
        layoutbtnExport.setEnabled(val);

        // Both the button and its wrapping layout are recolored, so the enabled and disabled looks
        // stay in step.
        if(val) {
            btnExport.setBackgroundColor(ContextCompat.getColor(this, R.color.light_blue));
            layoutbtnExport.setBackground(ContextCompat.getDrawable(this, R.drawable.roundedbutton_blue));
        }
        else {
            btnExport.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
            layoutbtnExport.setBackground(ContextCompat.getDrawable(this, R.drawable.roundedbutton_gray));
        }
    }

    private void CreatePDF(){
        //Get Data
        Date d1=new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d1);

        // Dates are packed as year*10000 + month*100 + day, with Calendar months made 1-based by
        // +1; month 3 and day 7 add 307 to year*10000, so these integers sort in date order.
        int toDate=(cal.get(Calendar.YEAR)*10000)+((cal.get(Calendar.MONTH)+1)*100)+cal.get(Calendar.DAY_OF_MONTH);
        int fromDate=0;
        if(this.chkLast30Days.isChecked()){
            // Subtracts one calendar month from today, not exactly 30 days; cal then holds the
            // start date, which is packed the same way as toDate.
            cal.add(Calendar.MONTH, -1);
            fromDate=(cal.get(Calendar.YEAR)*10000)+((cal.get(Calendar.MONTH)+1)*100)+cal.get(Calendar.DAY_OF_MONTH);

            dataLst=Dao.GetCustomDataCards(fromDate,toDate);
        } else if(this.chkLast3M.isChecked()){
            cal.add(Calendar.MONTH, -3);
            fromDate=(cal.get(Calendar.YEAR)*10000)+((cal.get(Calendar.MONTH)+1)*100)+cal.get(Calendar.DAY_OF_MONTH);

            dataLst=Dao.GetCustomDataCards(fromDate,toDate);
        } else if(this.chkLast6M.isChecked()){
            cal.add(Calendar.MONTH, -6);
            fromDate=(cal.get(Calendar.YEAR)*10000)+((cal.get(Calendar.MONTH)+1)*100)+cal.get(Calendar.DAY_OF_MONTH);

            dataLst=Dao.GetCustomDataCards(fromDate,toDate);
        } else if(this.chkLast12M.isChecked()){
            cal.add(Calendar.MONTH, -12);
            fromDate=(cal.get(Calendar.YEAR)*10000)+((cal.get(Calendar.MONTH)+1)*100)+cal.get(Calendar.DAY_OF_MONTH);

            dataLst=Dao.GetCustomDataCards(fromDate,toDate);
        } else if(this.chkCustom.isChecked()){
            // Uses the bounds stored by the date picker; their months are already 1-based, so no
            // +1 is added here.
            toDate=(to_year*10000)+(to_month*100)+to_day;
            fromDate=(from_year*10000)+(from_month*100)+from_day;

            dataLst=Dao.GetCustomDataCards(fromDate,toDate);
        }
        else if(this.chkLifetime.isChecked()) {
            // Lifetime ignores both bounds and loads every stored row.
            dataLst=Dao.GetAllDataCards();
        }
        else{
            // With no range checked, only a toast is shown and no document is created.
            ShowToast(getResources().getString(R.string.select_duration),R.drawable.error_black);
            return;
        }
        PdfDocument document = new PdfDocument();

        // Every page shares this 842 by 595 size; the page-break test below reads the height from
        // the canvas.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(842, 595, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        // Brushes are rebuilt on each export, so text size and alignment changes from an earlier
        // run do not carry over.
        mBlackBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBlueBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhiteBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOddBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEvenBrush = new Paint(Paint.ANTI_ALIAS_FLAG);

        mBlackBrush.setColor(ContextCompat.getColor(this,R.color.black));
        mBlueBrush.setColor(ContextCompat.getColor(this,R.color.pdf_title));
        mWhiteBrush.setColor(ContextCompat.getColor(this, R.color.white));
        mOddBrush.setColor(ContextCompat.getColor(this,R.color.pdf_odd_rows));
        mEvenBrush.setColor(ContextCompat.getColor(this, R.color.pdf_even_rows));

        //Profile image
        Bitmap bmProfile = BitmapFactory.decodeResource(getResources(), R.drawable.profile);
        // Uses the downloaded picture only if the background task has already stored one;
        // otherwise the bundled profile drawable is kept.
        if(AppConfig.PROFILE_PIC!=null)
            bmProfile =AppConfig.PROFILE_PIC;

        //QR image
        Bitmap bmQR= BitmapFactory.decodeResource(getResources(), R.drawable.qr);

        int startXPoint = padding;
        int startYPoint = padding;

        // Both images are fitted inside 100x100 with their aspect ratio kept, so a non-square
        // source ends up narrower or shorter than 100.
        bmProfile = getResizedBitmap(bmProfile, 100, 100);
        bmQR = getResizedBitmap(bmQR, 100, 100);

        canvas = page.getCanvas();
        canvas.drawBitmap(bmProfile, startXPoint, startYPoint, null);
        // Right-aligns the QR image with a 20-unit margin, matching the left padding.
        canvas.drawBitmap(bmQR, canvas.getWidth() - bmQR.getWidth()-20, startYPoint, null);

        // Text starts right of the profile image; with a 100-wide image that is 20 + 100 + 20 =
        // 140.
        startXPoint = startXPoint + bmProfile.getWidth() + 20;
        mBlackBrush.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mBlackBrush.setTextSize(30);
        // Each line advances by its own text size plus linegap, e.g. name baseline 20 + 30 + 5 =
        // 55, age 55 + 20 + 5 = 80, email 80 + 17 + 5 = 102.
        startYPoint = startYPoint + (int) mBlackBrush.getTextSize() + linegap;
        canvas.drawText(user.getName(), startXPoint, startYPoint, mBlackBrush);

        mBlackBrush.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mBlackBrush.setTextSize(20);
        startYPoint = startYPoint + (int) mBlackBrush.getTextSize() + linegap;
        canvas.drawText(user.getAge()+" " + getResources().getString(R.string.years), startXPoint, startYPoint, mBlackBrush);

        mBlackBrush.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        mBlackBrush.setTextSize(17);
        startYPoint = startYPoint + (int) mBlackBrush.getTextSize() + linegap;
        canvas.drawText(user.getEmail(), startXPoint, startYPoint, mBlackBrush);

        // Leaves a 20-unit gap under the email and returns to the left margin; continuing the
        // trace, 102 + 17 + 20 = 139, then the title baseline at 139 + 20 + 5 = 164.
        startYPoint = startYPoint + (int) mBlackBrush.getTextSize() + 20;
        startXPoint = padding;

        mBlackBrush.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mBlackBrush.setTextSize(20);
        startYPoint = startYPoint + (int) mBlackBrush.getTextSize() + linegap;
        canvas.drawText(getResources().getString(R.string.weight_log), startXPoint, startYPoint, mBlackBrush);

        startYPoint = startYPoint + (int) mBlackBrush.getTextSize() + linegap;
        int colWidths=(canvas.getWidth() - (padding * 2))/6;
        DrawHeader(startXPoint, startYPoint,colWidths,mWhiteBrush,mBlueBrush);
        startXPoint = padding;
        // Rows start two header text sizes plus 3 below the header top; DrawHeader has just set
        // mWhiteBrush to size 20, so that is 43, e.g. 189 + 43 = 232 on the first page.
        startYPoint = startYPoint + (int) (mWhiteBrush.getTextSize() * 2) + 3;

        mBlackBrush.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        // Row text is centered, so each x passed in DrawRow marks the middle of a column.
        mBlackBrush.setTextAlign(Paint.Align.CENTER);
        mBlackBrush.setTextSize(17);

        // Alternates stripe colors, with the first row using mOddBrush.
        for(int i=0;i<dataLst.size();i++){
            if(i%2==0){
                DrawRow(dataLst.get(i),startXPoint,startYPoint,colWidths,mBlackBrush,mOddBrush);
            }
            else{
                DrawRow(dataLst.get(i),startXPoint,startYPoint,colWidths,mBlackBrush,mEvenBrush);
            }
            // Steps 33 per row: the 30-unit row rectangle plus a 3-unit gap.
            startYPoint = startYPoint + 33;

            // Breaks when fewer than 60 units remain below the next row's top; with height 595
            // that is once startYPoint reaches 535.
            if (startYPoint + 60 >= canvas.getHeight()) {

                document.finishPage(page);
                page = document.startPage(pageInfo);
                canvas = page.getCanvas();

                startXPoint = padding;
                startYPoint = padding;

                // Each continuation page repeats the column header at the top margin, so its rows
                // start at 20 + 43 = 63.
                DrawHeader(startXPoint, startYPoint, colWidths, mWhiteBrush, mBlueBrush);

                startXPoint = padding;
                startYPoint = startYPoint + (int) (mWhiteBrush.getTextSize() * 2) + 3;
            }
        }
        document.finishPage(page);
        // The file goes into the external storage root under the user-entered name; an existing
        // file of the same name is overwritten by FileOutputStream.
        File file= new File(Environment.getExternalStorageDirectory(),GetPDFName());
       // Try-with-resources closes the stream on both paths; the success toast and the viewer
       // launch run only after writeTo returns.
       try(FileOutputStream out = new FileOutputStream(file)){
            document.writeTo(out);
            ShowToast(getResources().getString(R.string.pdf_created),R.drawable.success_black);

            //Start PDF activity
           Intent pdfviwer = new Intent(this,pdf_activity.class);
           // Only the file name is passed, so pdf_activity has to look for it in the same
           // directory.
           pdfviwer.putExtra("FILE_NAME",GetPDFName());
           startActivity(pdfviwer);
        }catch(IOException e){
            e.printStackTrace();
            ShowToast(getResources().getString(R.string.error_pdf),R.drawable.error_black);
        }
        // Closing after the try releases the document's pages whether or not the write succeeded.
        document.close();
    }


    private void SetPDFName(){
        Calendar c = new GregorianCalendar();
        int year= c.get(Calendar.YEAR);
        int month=c.get(Calendar.MONTH)+1;
        int day=c.get(Calendar.DAY_OF_MONTH);
        // Default name built from today's date without zero-padding, so month 3 and day 7 give a
        // name ending in _3_7.
        etxtFileName.setText("BMI Report "+String.valueOf(year)+"_"+String.valueOf(month)+"_"+String.valueOf(day));
    }

    private String GetPDFName(){
        // The same name is used for writing the file and for the extra passed to the viewer.
        return  etxtFileName.getText()+".pdf";
    }

    private void DrawHeader(int startXPoint, int startYPoint,int colWidths, Paint textColor, Paint bgColor){
        //Draw rectangle
        canvas.drawRect(startXPoint, startYPoint, canvas.getWidth() - padding, startYPoint + 60, bgColor);

        //Date
        startXPoint=padding+65;
        // Labels are centered on fixed x positions: 85, 198, 311, 391 and 516, with the last
        // column worked out below.
        mWhiteBrush.setTextAlign(Paint.Align.CENTER);
        mWhiteBrush.setTextSize(20);
        startYPoint=startYPoint+ (int)mWhiteBrush.getTextSize();
        canvas.drawText(getResources().getString(R.string.pdf_date), startXPoint, startYPoint, textColor);

        //Weight
        startXPoint=padding+113+65;
        canvas.drawText(getResources().getString(R.string.pdf_weight), startXPoint, startYPoint, textColor);

        //Weight difference
        startXPoint=padding+226+65;
        // The weight-difference label takes two lines: the weight string, then the difference
        // string one text size lower.
        canvas.drawText(getResources().getString(R.string.pdf_weight), startXPoint, startYPoint, textColor);
        startYPoint=startYPoint+ (int)mWhiteBrush.getTextSize();
        canvas.drawText(getResources().getString(R.string.pdf_weight_difference), startXPoint, startYPoint, textColor);

        //Height
        startYPoint=startYPoint- (int)mWhiteBrush.getTextSize();
        // Moves back up to the first label line for the remaining single-line labels.
        startXPoint=padding+339+52;
        canvas.drawText(getResources().getString(R.string.pdf_height), startXPoint, startYPoint, textColor);

        //BMI
        startXPoint=padding+339+157;
        canvas.drawText(getResources().getString(R.string.pdf_BMI), startXPoint, startYPoint, textColor);

        //BMI
        startXPoint=(canvas.getWidth()-padding-(padding+339+210))/2+(padding+339+210);
        // Centers the last label between x 569 and the right margin: (842 - 20 - 569) / 2 + 569 =
        // 126 + 569 = 695.
        canvas.drawText(getResources().getString(R.string.pdf_BMI), startXPoint, startYPoint, textColor);

        //Category
        startYPoint=startYPoint+ (int)mWhiteBrush.getTextSize();
        // The category label sits one line below, in the same column as the second BMI label.
        startXPoint=(canvas.getWidth()-padding-(padding+339+210))/2+(padding+339+210);
        canvas.drawText(getResources().getString(R.string.pdf_category), startXPoint, startYPoint, textColor);
    }

    private void DrawRow(DataItem di,int startXPoint, int startYPoint, int colWidths,Paint textColor, Paint bgColor){
        //Draw rectangle
        canvas.drawRect(startXPoint, startYPoint, canvas.getWidth() - padding, startYPoint + 30, bgColor);

        //Date
        startXPoint=padding+65;
        // Text baseline, vertically centred in the 30px row
        float textY=startYPoint+ (30-textColor.getTextSize())/2+ textColor.getTextSize();
        // Row columns use the same fixed x positions as DrawHeader, so values line up under their
        // labels.
        canvas.drawText(di.getCreatedOn(), startXPoint, textY, textColor);

        //Weight
        startXPoint=padding+113+65;
        // wUnit 0 selects kilograms; any other value selects pounds, and the difference column
        // uses the same choice.
        if(user.getwUnit()==0){
            canvas.drawText(di.getWeightKg(), startXPoint, textY, textColor);
        }
        else{
            canvas.drawText(di.getWeightLbs(), startXPoint, textY, textColor);
        }

        //Weight difference
        startXPoint=padding+226+65;
        if(user.getwUnit()==0){
            // The unit suffix is joined as text, so the progress value is printed as returned,
            // followed by kg.
            canvas.drawText(String.valueOf(di.getProgressKg()+"kg"), startXPoint, textY, textColor);
        }
        else{
            canvas.drawText(String.valueOf(di.getProgressLbs()+" lbs"), startXPoint, textY, textColor);
        }


        //Height
        startXPoint=padding+339+52;
        // hUnit 0 selects centimeters; any other value selects feet.
        if(user.gethUnit()==0){
            canvas.drawText(di.getHeightCm(), startXPoint, textY, textColor);
        }
        else{
            canvas.drawText(di.getHeightFt(), startXPoint, textY, textColor);
        }

        //BMI
        startXPoint=padding+339+157;
        canvas.drawText(String.valueOf(di.getBMIValue()), startXPoint, textY, textColor);

        //Category
        startXPoint=(canvas.getWidth()-padding-(padding+339+210))/2+(padding+339+210);
        // The category is derived from the row's BMI here rather than read from the stored row.
        canvas.drawText(GetCategory(di.getBMIValue()), startXPoint, textY, textColor);

    }

    /**
     * Maps a BMI value to a category string by thresholds checked in order, e.g. 27.3 fails the
     * first two tests and returns overweight.
     */
    private String GetCategory(float val) {
        double v = val;
        // The float is widened to double before these comparisons.
        if(v < 18.5){
            return getResources().getString(R.string.underweight);
        }
        else if((v>=18.5)&&(v<=24.9))
        {
            return getResources().getString(R.string.normal);
        }
        else if(v<=29.9)
        {
            return getResources().getString(R.string.overweight);
        }
        else if(v<=34.9)
        {
            return getResources().getString(R.string.obese);
        }
        else{
            return getResources().getString(R.string.extremeobese);
        }
    }

    /**
     * Scales a bitmap to fit inside newWidth x newHeight with its aspect ratio kept, e.g. a
     * 200x100 image becomes 100x50.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        Matrix scaleMatrix = new Matrix();
        // ScaleToFit.CENTER uses a single scale factor for both axes, taken from the tighter
        // dimension.
        scaleMatrix.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);
        Bitmap resizedBitmap = bm;
        // A zero-sized bitmap is returned unchanged, because a mapping from an empty rectangle has
        // no usable scale.
        if(bm.getWidth()>0 && bm.getHeight()>0){
            resizedBitmap =Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), scaleMatrix, true);
        }
        return resizedBitmap;
    }


    @Override
    public void onClick(View view) {
        if(view==this.btnExport){
            // Export runs on the UI thread between showing and hiding the wait dialog, so the
            // dialog is dismissed only after the file has been written or the write has failed.
            showDialog();
            CreatePDF();
            hideDialog();
        }
        else if(view==this.imgback){
            finish();
        }
        else if(view==this.imgbtnCalendarFrom){
            // Source 1 fills the From field and its bounds; any other value fills To.
            ShowDatePickerDialog(1);
        }
        else if(view==this.imgbtnCalendarTo){
            ShowDatePickerDialog(2);
        }
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * True only when write access to external storage has already been granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Handles only this activity's request code; a grant, or an empty result array, needs no
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (!writePermission) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale dialog appears only when the system still allows
                            // asking again; when it does not, a denial is left as is.
                            if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                                showConfirmation();
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Asks the user whether to grant access again: yes re-requests the permission, and no closes
     * the activity.
     */
    public void showConfirmation()
    {
        dlgConfirm=new Dialog(this);
        dlgConfirm.setCancelable(false);
        dlgConfirm.setCanceledOnTouchOutside(false);
        dlgConfirm.setContentView(R.layout.dialog_permission);

        final Button btnYes = dlgConfirm.findViewById(R.id.btnYes);
        final RelativeLayout layoutYes=dlgConfirm.findViewById(R.id.layoutbtnYes);
        final Button btnNo = dlgConfirm.findViewById(R.id.btnNo);
        final RelativeLayout layoutNo=dlgConfirm.findViewById(R.id.layoutbtnNo);

        // The button and its surrounding layout get the same handler, so a tap on either area
        // works.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgConfirm.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        });

        layoutYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgConfirm.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgConfirm.dismiss();
                finish();
            }
        });

        layoutNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgConfirm.dismiss();
                finish();
            }
        });

        // Skips showing the dialog once the activity is finishing, since a dialog needs a live
        // window.
        if(!this.isFinishing())
            dlgConfirm.show();
    }


    /**
     * Clears every range box, then re-checks only the tapped one if it was turned on, so that box
     * is the only one left checked and unchecking a box leaves none checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
        // These calls fire this listener again for the other boxes with false, which only clears
        // again and refreshes the button state.
        chkLast30Days.setChecked(false);
        chkLast3M.setChecked(false);
        chkLast6M.setChecked(false);
        chkLast12M.setChecked(false);
        chkLifetime.setChecked(false);
        chkCustom.setChecked(false);
        layoutCustom.setVisibility(View.GONE);
        if(compoundButton==chkLast30Days && ischecked){
            chkLast30Days.setChecked(true);
        }
        else if(compoundButton==chkLast3M && ischecked){
            chkLast3M.setChecked(true);
        }
        else if(compoundButton==chkLast6M && ischecked){
            chkLast6M.setChecked(true);
        }
        else if(compoundButton==chkLast12M && ischecked){
            chkLast12M.setChecked(true);
        }
        else if(compoundButton==chkLifetime && ischecked){
            chkLifetime.setChecked(true);
        }
        else if(compoundButton==chkCustom && ischecked){
            // Choosing custom empties both date fields, so a new range has to be picked before
            // export is enabled.
            chkCustom.setChecked(true);
            layoutCustom.setVisibility(View.VISIBLE);
            etxtFrom.setText("");
            etxtTo.setText("");
        }
        // Refreshes the export button after each change in the range selection.
        CheckButtonState();
    }

    /**
     * Opens a picker on today's date and stores the chosen date both as text and as 1-based fields
     * for CreatePDF.
     */
    private void ShowDatePickerDialog(final int source){

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                if(source==1){
                    // DatePicker months are zero-based, so +1 keeps both the text and the stored
                    // month 1-based.
                    etxtFrom.setText(onFormatDate(year,month+1,dayOfMonth));
                    from_month=month+1;
                    from_year=year;
                    from_day=dayOfMonth;
                }
                else{
                    etxtTo.setText(onFormatDate(year,month+1,dayOfMonth));
                    to_month=month+1;
                    to_year=year;
                    to_day=dayOfMonth;
                }
                // Picking a date may complete the custom range, so the button state is rechecked.
                CheckButtonState();
            }

        }, mYear, mMonth, mDay);
        // Dates after today cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        datePickerDialog.show();
    }


    /**
     * Formats as year-month-day with each part padded to at least two digits; a four-digit year is
     * left unchanged.
     */
    public String onFormatDate(int mYear, int mMonth, int mDay){
        return FormatNumber(mYear)+"-"+FormatNumber(mMonth)+"-"+FormatNumber(mDay);
    }

    private String FormatNumber(int no){
        // Pads with a leading zero to two digits, e.g. 7 becomes 07.
        return String.format("%02d", no);
    }

    /**
     * Shows a short toast with a custom layout holding an icon and a message.
     */
    private void ShowToast(String message,int image){

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the toast owns the view; the annotation silences the
        // lint warning about the null root.
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.custom_toast_view, null);

        Toast tst = new Toast(getBaseContext());
        TextView txtToastText = (TextView)layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage=(ImageView)layout.findViewById(R.id.imgToastImage);
        imgToastImage.setImageResource(image);
        txtToastText.setText(message);
        tst.setView(layout);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.show();
    }

    //Profile
    public String GetProfileURL(){

        // Reads the stored profile picture address from default shared preferences.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("PROFILE_PIC","");
    }

    /**
     * Downloads the profile picture off the UI thread into the shared static field that CreatePDF
     * reads.
     */
    private class GetProfilePic extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // Opens the stored address as a URL and decodes the returned stream directly into
                // a bitmap.
                InputStream in = new URL(GetProfileURL()).openConnection().getInputStream();
                // decodeStream may return null for data it cannot decode; CreatePDF checks for
                // null and keeps its default image.
                AppConfig.PROFILE_PIC = BitmapFactory.decodeStream(in);
                in.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Any failure is only printed, leaving AppConfig.PROFILE_PIC unchanged.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }
}
