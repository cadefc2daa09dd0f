/*
 * Shows a grid of files of one kind, chosen by the "type" extra, built from the parallel "urlList"
 * and "nameList" extras. initDatas sets a title for the type and pairs each URL with the name at
 * the same index into MyFile entries. It then hands these entries to MyAdapter. MyAdapter sizes
 * each cell from the screen width, and shows either an image thumbnail or a fixed icon for the
 * type. On a tap it opens the file: images go to a full-screen viewer, and word, pdf and
 * spreadsheets are downloaded to local storage first. Templates open in an in-app web view, and
 * everything else goes to a system view intent.
 */
package com.mivanor.css.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseListAdapter;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.utils.UtilVar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览多种类型文件的界面
 */
public class BaseShowFileListActivity extends BaseActivity {
    private GridView gv;
    /**
     * Required: initDatas reads its size directly, and a tap on an image passes the whole list to
     * the viewer.
     */
    private ArrayList<String> urlList;
    /**
     * Optional display names matched to urlList by index; when non-empty, it must be at least as
     * long as urlList.
     */
    private ArrayList<String> nameList;
    /**
     * Description:资源类型 0-图片 1-视频 2-音频 3-word 4-pdf 5-电子表格 6-模板 7-Cad
     */
    private int type = -1;
    private boolean isSign = false;

    /**
     * Filled once in initDatas, one MyFile per URL in urlList order, and read by the grid adapter.
     */
    private List<MyFile> fileList = new ArrayList<MyFile>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitle(R.layout.base_img_show);
        fetchIntent();
        bindViews();
        initDatas();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        // A missing extra yields -1, which matches no title case and no icon case, and on a tap
        // falls through to the generic view intent.
        type = intent.getIntExtra("type", -1);
        urlList = intent.getStringArrayListExtra("urlList");
        nameList = intent.getStringArrayListExtra("nameList");
        isSign = intent.getBooleanExtra("isSign", false);
    }

    /**
     * Description:绑定控件
     */
    private void bindViews() {
        gv = (GridView) findViewById(R.id.gv_base_img_show);
    }

    /**
     * Description:初始化数据
     */
    private void initDatas() {
        WindowManager wm = getWindowManager();
        // The screen size goes into the shared UtilVar fields before the adapter is attached,
        // because MyAdapter sizes every cell from UtilVar.screenWidth.
        UtilVar.screenWidth = wm.getDefaultDisplay().getWidth();
        UtilVar.screenHeight = wm.getDefaultDisplay().getHeight();
        // 根据不同类型定制标题
        switch (type) {
            case 0:
                setBaseTitle("图片展示");
                break;
            case 1:
                setBaseTitle("视频展示");
                break;
            case 2:
                setBaseTitle("音频展示");
                break;
            case 3:
                setBaseTitle("word展示");
                break;
            case 4:
                setBaseTitle("pdf展示");
                break;
            case 5:
                setBaseTitle("电子表格展示");
                break;
            case 6:
                setBaseTitle("模板展示");
                break;
            case 7:
                setBaseTitle("Cad展示");
                break;
        }

        // Example: URLs u0, u1, u2 with names a, b, c give the entries (u0, a), (u1, b), (u2, c);
        // with no names, each entry's name stays null.
        int size = urlList.size();
        for (int i = 0; i < size; i++) {
            MyFile myFile = new MyFile();
            myFile.url = urlList.get(i);

            // Names are used only when the list has entries; an absent or empty list leaves every
            // name null, which hides the label in each cell.
            if (nameList != null && nameList.size() > 0) {
                myFile.name = nameList.get(i);
            }

            fileList.add(myFile);
        }
        // Attached only after fileList is filled and the screen width is stored.
        gv.setAdapter(new MyAdapter(context, fileList));
        downPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dhyt/file/";
        File file = new File(downPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在下载...");
    }

    /**
     * One grid cell's data: the file's URL or local path, plus an optional display name.
     */
    class MyFile implements Serializable {
        String url;
        String name;
    }

    /**
     * Grid adapter whose placeholders, icons and tap actions all follow the outer activity's type
     * field.
     */
    class MyAdapter extends BaseListAdapter<MyFile> {
        public MyAdapter(Context context, List<MyFile> list) {
            super(context, list);
            bitmapUtils = new BitmapUtils(context);

            // These placeholders only matter for bitmapUtils.display, which getItemView calls just
            // for type 0; the other types set their icon directly. Images are the only type that
            // also gets a load-failure picture.
            switch (type) {
                case 0:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.picture_suoluetu);
                    break;
                case 1:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_wav);
                    break;
                case 2:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_mp3);
                    break;
                case 3:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_doc);
                    break;
                case 4:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_pdf);
                    break;
                case 5:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_xls);
                    break;
                case 6:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_html);
                    break;
                case 7:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_cad);
                    break;
            }
        }

        /**
         * Reassigned on every getItemView call to the holder of the cell being bound; the tap
         * listener does not read it.
         */
        ViewHolder viewHolder = null;
        BitmapUtils bitmapUtils;


        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_iv, null);
                // Width is a quarter of the screen minus 10 dp; height is a quarter plus 20 dp,
                // scaled by 4/3. Example: on a 1080 px screen where dip2px turns 10 into 30 and 20
                // into 60, cells are 270-30=240 px wide and (270+60)*4/3=440 px tall.
                AbsListView.LayoutParams params =
                        new AbsListView.LayoutParams(UtilVar.screenWidth / 4 - Util.dip2px(context, 10),
                                (UtilVar.screenWidth / 4 + Util.dip2px(context, 20)) * 4 / 3);
                convertView.setLayoutParams(params);
                // A new cell keeps its holder in the view tag, so a recycled cell skips the
                // findViewById lookups.
                viewHolder = new ViewHolder();
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_base);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.base_file_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            MyFile file = list.get(position);
            viewHolder.iv.setTag(position);

            final String path = file.url;
            final String fileName = file.name;

            // INVISIBLE rather than GONE keeps the label's space in the layout, so a cell without
            // a name is laid out like a named one.
            if (StringUtil.isNullOrEmpty(fileName)) {
                viewHolder.tv_name.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setText(fileName);
            }

            switch (type) {
                case 0:
                    if (path.startsWith("http")) {
                        bitmapUtils.display(viewHolder.iv, path);

                    } else {
                        ImageLoader.getInstance().displayImage("file://" + path, viewHolder.iv);
                    }
                    break;
                case 1:
                    viewHolder.iv.setImageResource(R.drawable.history_wav);
                    break;
                case 2:
                    viewHolder.iv.setImageResource(R.drawable.history_mp3);
                    break;
                case 3:
                    viewHolder.iv.setImageResource(R.drawable.history_doc);
                    break;
                case 4:
                    viewHolder.iv.setImageResource(R.drawable.history_pdf);
                    break;
                case 5:
                    viewHolder.iv.setImageResource(R.drawable.history_xls);
                    break;
                case 6:
                    viewHolder.iv.setImageResource(R.drawable.history_html);
                    break;
                case 7:
                    viewHolder.iv.setImageResource(R.drawable.history_cad);
                    break;
            }


            // A fresh listener is set on every bind and captures this cell's position and path, so
            // a recycled view acts on the item it currently shows.
            viewHolder.iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The viewer gets the full urlList plus the tapped index, so it can start at
                    // this item and page through the rest.
                    if (type == 0) {
                        Intent imgintent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle imgBundle = new Bundle();
                        imgBundle.putSerializable("imgPath", urlList);
                        imgBundle.putInt("startIndex", position);
                        UtilLog.e("tag", "点击的位置" + position);
                        imgintent.putExtras(imgBundle);
                        startActivity(imgintent);
                    } else if (type == 1) {
                        // Video and audio are handed to any app that accepts the raw URL with a
                        // matching MIME type; nothing is downloaded first.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(path);
                        intent.setDataAndType(content_url, "video/*");
                        startActivity(intent);
                    } else if (type == 2) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(path);
                        intent.setDataAndType(content_url, "audio/MP3");
                        startActivity(intent);
                    } else if (type == 3 || type == 4 || type == 5) {
                        // 下载文档后用外部应用打开
                        HttpUtils httpUtils = new HttpUtils();

                        // The target directory is created first because the download writes
                        // straight into it. The local name comes from
                        // StringUtil.getHtmlName(path), so two URLs that yield the same name share
                        // one local file.
                        File parentFile = new File(UtilVar.FILE_PARENT_PATH);

                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        final String downPath = UtilVar.FILE_PARENT_PATH + "/" + StringUtil.getHtmlName(path);
                        // The dialog is shown before the request starts and is dismissed in both
                        // the failure and the success callbacks.
                        final Dialog dialog = Util.createProgressDialog(context, "正在下载...");
                        Util.showDialog(dialog, context);
                        // In xUtils' download signature, the two flags turn resume on and
                        // automatic renaming off, so the file lands exactly at downPath.
                        httpUtils.download(path, downPath, true, false, new RequestCallBack<File>() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A failure only shows the network error string; no file is
                                // opened.
                                dialog.dismiss();
                                ToastUtils.shortgmsg(context, context.getResources().getString(R.string.net_error));
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                // Success opens the local copy through a file URI rather than the
                                // remote URL. The MIME type follows type: msword for 3, pdf for 4
                                // and vnd.ms-excel for 5.
                                dialog.dismiss();

                                if (type == 3) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.addCategory("android.intent.category.DEFAULT");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uri = Uri.fromFile(new File(downPath));
                                    intent.setDataAndType(uri, "application/msword");
                                    startActivity(intent);
                                } else if (type == 5) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.addCategory("android.intent.category.DEFAULT");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uri = Uri.fromFile(new File(downPath));
                                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                                    startActivity(intent);
                                } else if (type == 4) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.addCategory("android.intent.category.DEFAULT");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uri = Uri.fromFile(new File(downPath));
                                    intent.setDataAndType(uri, "application/pdf");
                                    startActivity(intent);
                                }
                            }
                        });
                    } else if (type == 7) {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(path);
                        intent.setData(content_url);
                        startActivity(intent);
                    } else if (type == 6) {
                        Intent intent = new Intent(context, BaseShowWebViewActivity.class);
                        intent.putExtra("url", path);
                        intent.putExtra("title", "网页浏览");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(path);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        /**
         * Per-cell cache of the image and name views, stored in the cell's tag.
         */
        class ViewHolder {
            ImageView iv;
            TextView tv_name;
        }

    }


    class TypeAdapter extends BaseListAdapter<String> {

        public TypeAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_tv, null);
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_base_item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv.setText(list.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView tv;
        }
    }

    private Dialog selectDialog;
    private ProgressDialog progressDialog;
    private String downPath;
    private final int TO_PDF = 0;

}
