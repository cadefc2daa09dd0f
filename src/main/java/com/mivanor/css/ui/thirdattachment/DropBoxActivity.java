package com.mivanor.css.ui.thirdattachment;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.Supervise.AddNewInstructionActivity;
import com.mivanor.css.ui.Supervise.AddNewSuperviseActivity;
import com.mivanor.css.ui.Supervise.InstructionChildDetailActivity;
import com.mivanor.css.ui.Supervise.InstructionParentDetailActivity;
import com.mivanor.css.ui.Supervise.InstructionTaskDetailActivity;
import com.mivanor.css.ui.Supervise.InstructionTaskDetailMoreActivity;
import com.mivanor.css.ui.Supervise.LBAddInstructionActivity;
import com.mivanor.css.ui.request.AddNewRequestActivity;
import com.mivanor.css.ui.request.RequestMainTaskActivity;
import com.mivanor.css.ui.request.RequestParentDetailActivity;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilVar;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DropBoxActivity extends BaseActivity {


    private LinearLayout ll_all;// 最外部布局
    private LinearLayout ll_top;

    private RelativeLayout rl_back;//返回

    private File file;
    private Uri imageUri;

    /**
     * Holds the decoded URI, then the local copy path from setSevenData; it becomes "" when a step
     * fails, so no extension check matches.
     */
    private String url = "";
    private String path;// 路径
    private String[] strs;
    private String thirdKey;
    /**
     * Columns asked of the resolver; only the display name is read back.
     */
    private static final String[] DIRECTORY_SELECTION = new String[] {
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DOCUMENT_ID
    };
    private boolean flag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_all);
        bindView();
        getData();
        setListener();
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
    }

    private void getData() {
        thirdKey = SpUtils.getInstance(this).getString("third_attachment","");
        // Without a stored key openInform has no target to choose, so the activity quits with a
        // toast before reading the intent.
        if (TextUtils.isEmpty(thirdKey)){
            ToastUtils.shortgmsg(this,"暂不支持外部操作！");
            finish();
            return;
        }
        Intent intent = getIntent();
        imageUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
        try {
            url = URLDecoder.decode("" + imageUri.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (url.startsWith("content")) {
            setSevenData();
        }
        Log.e("TAG", "" + url);
        // The checks use contains, not endsWith, and run in this order, so "a.xlsx" matches ".xls"
        // and "a.docx" matches ".doc". Type codes sent on: "5" pdf, "9" xls, "4" doc, "1" image.
        if (url.contains(".pdf")) {
            flag = true;
            strs = url.split("/");
            String[] split = url.split("://");
            path = split[1];
            openInform("5");
        } else if (url.contains(".xls")) {
            flag = true;
            strs = url.split("/");
            String[] split = url.split("://");
            path = split[1];
            openInform("9");
        } else if (url.contains(".doc")) {
            flag = true;
            strs = url.split("/");
            String[] split = url.split("://");
            path = split[1];
            openInform("4");
        } else if(url.contains(".png")||url.contains(".jpg")||url.contains(".jpeg")){
            flag = true;
            strs = url.split("/");
            String[] split = url.split("://");
            path = split[1];
            openInform("1");
        }else {
            // An unsupported or failed file also drops the "dropbox" preference before closing.
            SpUtils.getInstance(this).remove("dropbox");
            ToastUtils.shortgmsg(this,"当前文件不存在！");
            finish();
        }
    }

    // Copies the shared content into a local file and points url at it
    private void setSevenData() {
        ParcelFileDescriptor mInputPFD = null;
        try {
            // If the descriptor can't be opened, url is cleared so getData falls through to the
            // unsupported-file branch.
            mInputPFD = getContentResolver().openFileDescriptor(imageUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            url = "";
            return;
        }
        FileDescriptor fd = mInputPFD.getFileDescriptor();
        FileInputStream fis = new FileInputStream(fd);

        // This has to run before the FileOutputStream is opened, because it replaces url (still
        // the content URI) with the destination path.
        updateDirectoryEntries(imageUri);

        FileOutputStream output = null;
        try {
            File fileParent = new File(UtilVar.FILE_PARENT_PATH);
            if (!fileParent.exists()) {
                // The parent folder is created on first use so the FileOutputStream can create the
                // file.
                fileParent.mkdirs();
            }
            output = new FileOutputStream(url);
            // Copies in 1024-byte chunks and writes only the c bytes read, so the last partial
            // chunk is not padded.
            byte[] ch = new byte[1024];
            int c = 0;
            while ((c = fis.read(ch)) != -1) {
                output.write(ch, 0, c);
                output.flush();
            }
            fis.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            url = "";
            return;
        } finally {
            // The finally block also runs after the catch's return, releasing the streams and the
            // descriptor on both paths.
            closeQuietly(output);
            closeQuietly(fis);
            closeQuietly(mInputPFD);
        }
        // The prefix lets getData's split("://") give back the absolute local path.
        url = "file://" + url;

        Log.e("TAG", "" + url);

    }

    /**
     * Null-safe close that logs an IOException instead of passing it on.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateDirectoryEntries(Uri rootUri) {
        ContentResolver resolver = getContentResolver();
        Uri docsUri = rootUri;
        // try-with-resources closes the cursor; a null cursor skips the loop.
        try (final Cursor docCursor = resolver.query(docsUri,
                DIRECTORY_SELECTION, null, null, null)) {
            // Local copy path is built from the document's display name
            while (docCursor != null && docCursor.moveToNext()) {
                String displayName = docCursor.getString(docCursor.getColumnIndex(Document.COLUMN_DISPLAY_NAME));
                if (displayName != null) {
                    // keep only the file name so the copy stays inside the parent folder
                    displayName = new File(displayName).getName();
                }
                // Each row overwrites url, so with several rows the last display name wins.
                url = UtilVar.FILE_PARENT_PATH+"/"+displayName;
            }
        }
    }

    /**
     * Maps thirdKey to the screen that receives the file; two keys both open
     * AddNewRequestActivity. An unknown key finishes without starting anything. After a start the
     * key is removed, so a later share is refused until a new key is stored.
     */
    private void openInform(String type) {
        Intent intent;
        if ("duban".equals(thirdKey)){ //督办
            intent = new Intent(this,AddNewSuperviseActivity.class);
        }else if ("sjpishi".equals(thirdKey)){ //上级批示
            intent = new Intent(this,AddNewInstructionActivity.class);
        }else if ("lbpishi".equals(thirdKey)){ //领办
            intent = new Intent(this,LBAddInstructionActivity.class);
        }else  if ("finishTask".equals(thirdKey)){ //子任务办结
            intent = new Intent(this,InstructionChildDetailActivity.class);
        }else if ("parentTask".equals(thirdKey)){ //总任务办结
            intent = new Intent(this,InstructionParentDetailActivity.class);
        }else if ("taskDetail".equals(thirdKey)){
            intent = new Intent(this,InstructionTaskDetailActivity.class);
        }else if ("taskDetailMore".equals(thirdKey)){
            intent = new Intent(this,InstructionTaskDetailMoreActivity.class);
        }else if ("newRequestText".equals(thirdKey)){ //新建请示文件
            intent = new Intent(this,AddNewRequestActivity.class);
        }else if ("newRequestAttachment".equals(thirdKey)){
            intent = new Intent(this,AddNewRequestActivity.class);
        }else if ("requestMainTask".equals(thirdKey)){ //总任务办结
            intent = new Intent(this,RequestMainTaskActivity.class);
        }else if ("requestDetail".equals(thirdKey)){
            intent = new Intent(this,RequestParentDetailActivity.class);
        }else {
            finish();
            return;
        }
        intent.putExtra("path",path);
        intent.putExtra("type", type);
        startActivity(intent);
        SpUtils.getInstance(this).remove("third_attachment");
        finish();
    }

    private void bindView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
