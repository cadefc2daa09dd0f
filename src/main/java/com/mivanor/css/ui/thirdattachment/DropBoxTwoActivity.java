package com.mivanor.css.ui.thirdattachment;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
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

public class DropBoxTwoActivity extends BaseActivity {

    private LinearLayout ll_top, ll_all;
    private RelativeLayout rl_back;
    private Uri imageUri;
    private String url = "";
    private File file;
    private String[] strs;
    private boolean flag = false;
    private String thirdKey;
    private String path;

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
        // The empty-string default means a missing key counts as no pending request, so the share
        // is refused.
        thirdKey = SpUtils.getInstance(this).getString("third_attachment","");
        if (TextUtils.isEmpty(thirdKey)){
            ToastUtils.shortgmsg(this, "暂不支持外部操作！");
            finish();
        }else {
            Intent intent = getIntent();
            imageUri = intent.getData();
            try {
                // Decoding turns percent escapes such as %20 back into characters before the
                // extension checks and the path split read the URL.
                this.url = URLDecoder.decode("" + imageUri.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (url.startsWith("content")){
                setSevenData();
            }
            Log.e("TAG", "" + url);
            // The checks use contains and run in this order, so ".xlsx" and ".docx" fall into the
            // ".xls" and ".doc" branches, and a name like "a.pdf.doc" is treated as a PDF.
            if (url.contains(".pdf")) {
                flag = true;
                strs = url.split("/");
                String[] strs = url.split("://");
                path = strs[1];
                openInform("5");
            } else if (url.contains(".xls")) {//xls
                flag = true;
                strs = url.split("/");
                String[] strs = url.split("://");
                path = strs[1];
                openInform("9");
            } else if (url.contains(".doc")) {
                flag = true;
                strs = url.split("/");
                String[] strs = url.split("://");
                path = strs[1];
                openInform("4");
            } else if (url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg")) {
                flag = true;
                strs = url.split("/");
                String[] strs = url.split("://");
                path = strs[1];
                openInform("1");
            } else {
                // An unsupported or missing file also clears the "dropbox" preference before the
                // screen closes.
                SpUtils.getInstance(this).remove("dropbox");
                ToastUtils.shortgmsg(this, "当前文件不存在！");
                finish();
            }
        }
    }

    /**
     * 将 content:// 文件复制到本地目录
     */
    private void setSevenData() {
        // The descriptor is opened read-only; if opening fails, url is blanked so that getData
        // rejects the share.
        ParcelFileDescriptor mInputPFD = null;
        try {
            mInputPFD = this.getContentResolver().openFileDescriptor(imageUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (mInputPFD == null) {
            url = "";
            return;
        }
        FileDescriptor fd = mInputPFD.getFileDescriptor();
        FileInputStream fileInputStream = new FileInputStream(fd);
        // This must run before the output stream is opened, because it rewrites url from the
        // source URI into the destination path that FileOutputStream(url) writes to.
        updateDirectoryEntries(imageUri);
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(UtilVar.FILE_PARENT_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            fileOutputStream = new FileOutputStream(url);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // Copies in 1 KB chunks until read returns -1 at end of stream; a 2500-byte file takes
            // writes of 1024, 1024 and 452 bytes.
            while ((byteCount = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteCount);
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            url = "";
            return;
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
            closeQuietly(mInputPFD);
        }
        // The scheme prefix lets getData split copied and directly shared files on "://" in the
        // same way.
        url = "file://" + url;
        Log.e("TAG", "" + url);
    }

    /**
     * Queries the document's metadata with DIRECTORY_SELECTION and builds the destination path
     * from its display name. If several rows come back the last one wins; if there are none, url
     * is left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateDirectoryEntries(Uri parentUri) {
        final ContentResolver resolver = getContentResolver();
        try (Cursor docCursor = resolver.query(parentUri, DIRECTORY_SELECTION, null, null, null)) {
            while (docCursor != null && docCursor.moveToNext()) {
                // The column is looked up by name; a display name of "docs/a.pdf" yields
                // FILE_PARENT_PATH + "/a.pdf".
                String displayName = docCursor.getString(docCursor.getColumnIndex("_display_name"));
                // keep only the file name so the copy stays inside the target directory
                url = UtilVar.FILE_PARENT_PATH + "/"
                        + (displayName == null ? null : new File(displayName).getName());
            }
        }
    }

    /**
     * Does nothing for null and logs an IOException instead of rethrowing it, so the finally block
     * in setSevenData can close every handle even if one close fails.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Projection for the metadata query; only the display-name column is read from it.
     */
    private static final String[] DIRECTORY_SELECTION = new String[]{
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
    };

    /**
     * Maps the stored key to a target activity; "newRequestText" and "newRequestAttachment" both
     * lead to AddNewRequestActivity. An unrecognised key finishes without forwarding and leaves
     * the preference in place.
     */
    private void openInform(String type) {
        Intent intent;
        if ("duban".equals(thirdKey)) {
            intent = new Intent(this, AddNewSuperviseActivity.class);
        } else if ("sjpishi".equals(thirdKey)) {
            intent = new Intent(this, AddNewInstructionActivity.class);
        } else if ("lbpishi".equals(thirdKey)) {
            intent = new Intent(this, LBAddInstructionActivity.class);
        }else if ("finishTask".equals(thirdKey)) {
            intent = new Intent(this, InstructionChildDetailActivity.class);
        }else if ("parentTask".equals(thirdKey)) {
            intent = new Intent(this, InstructionParentDetailActivity.class);
        }else if ("taskDetail".equals(thirdKey)) {
            intent = new Intent(this, InstructionTaskDetailActivity.class);
        }else if ("taskDetailMore".equals(thirdKey)) {
            intent = new Intent(this, InstructionTaskDetailMoreActivity.class);
        }else if ("newRequestText".equals(thirdKey)) {
            intent = new Intent(this, AddNewRequestActivity.class);
        }else if ("newRequestAttachment".equals(thirdKey)) {
            intent = new Intent(this, AddNewRequestActivity.class);
        }else if ("requestMainTask".equals(thirdKey)) {
            intent = new Intent(this, RequestMainTaskActivity.class);
        }else if ("requestDetail".equals(thirdKey)) {
            intent = new Intent(this, RequestParentDetailActivity.class);
        }else {
            finish();
            return;
        }
        // The receiving screen gets the local path and the type code that getData chose by
        // extension ("5", "9", "4" or "1").
        intent.putExtra("path", path);
        intent.putExtra("type", type);
        startActivity(intent);
        // The key is removed only after the hand-off, so a later share with no fresh request is
        // refused by getData.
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
        // Only the back area is handled, and it simply closes this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }

    }

}
