/*
 * Shows every download task saved in OkGo's DownloadManager database in a list, and lets the user
 * pause, resume, share or delete each one. loadDownloadTasks rebuilds the shared downloadTasks
 * list from the database and refreshes the adapter. It runs at creation, after every row tap,
 * after a delete, and when a task finishes. Each bound row registers a DownloadProgressListener
 * keyed by the task tag, which redraws that row's size, speed and progress through updateTaskView.
 * onCreate adds an all-tasks-ended listener to OkDownload; onDestroy removes it and unregisters
 * each listed task's listener.
 */
package com.ralbero.ruiqi.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;
import com.ixsatra.basemodule.util.ToastUtils;
import com.ixsatra.basemodule.ui.BaseActivity;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.util.AppInstallUtils;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity implements XExecutor.OnAllTaskEndListener {

    private RecyclerView recyclerView;
    /**
     * Handed to the adapter by reference, so loadDownloadTasks clears and refills this same
     * instance instead of assigning a new list.
     */
    private List<DownloadTask> downloadTasks = new ArrayList<>();
    private BaseQuickAdapter<DownloadTask, BaseViewHolder> adapter;

    /**
     * Percent format with at least two fraction digits: a fraction of 0.1234 shows as 12.34%, with
     * locale-dependent symbols.
     */
    private NumberFormat percentFormat;

    /**
     * Sets up the list, loads persisted tasks, then listens for the end of all downloads. The
     * listener, and each task's progress listener, is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_download);
        if(null!=getSupportActionBar()){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Built before the list is set up because updateTaskView formats every bound row with it.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(2);

        initRecyclerView();
        // Must follow initRecyclerView, since loadDownloadTasks notifies the adapter created
        // there.
        loadDownloadTasks();

        OkDownload.getInstance().addOnAllTaskEndListener(this);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new BaseQuickAdapter<DownloadTask, BaseViewHolder>(R.layout.activity_download_recycler_view_item, downloadTasks) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, DownloadTask downloadTask) {
                bindTask(baseViewHolder,downloadTask);
            }

            protected void bindTask(BaseViewHolder helper, final DownloadTask task){
                Progress progress = task.progress;
                helper.setText(R.id.tv_name, task.progress.fileName);
                // The icon comes from a case-sensitive suffix match, so "clip.MP4" gets the
                // unknown icon.
                if (progress.fileName.endsWith(".mp4") || progress.fileName.endsWith(".flv") ) {
                    helper.setImageResource(R.id.iv_icon, R.mipmap.icon_video);
                } else if (progress.fileName.endsWith(".pdf")) {
                    helper.setImageResource(R.id.iv_icon, R.mipmap.icon_pdf);
                } else {
                    helper.setImageResource(R.id.iv_icon, R.mipmap.icon_unknown);
                }

                updateTaskView(helper,progress);

                // The task's tag keys its one listener, and the holder remembers the task it shows
                // now, so progress callbacks redraw the row only while it still shows this task.
                helper.itemView.setTag(task.progress.tag);
                task.register(new DownloadProgressListener(helper,task));

                // Routes taps on the delete icon to the child-click listener below instead of the
                // row-click listener.
                helper.addOnClickListener(R.id.iv_delete);
            }
        };
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The adapter position indexes downloadTasks directly, because that list is the
                // adapter's data.
                final DownloadTask task = downloadTasks.get(position);
                if(null != task)
                    new AlertDialog.Builder(context)
                            .setTitle("确认")
                            .setMessage("是否删除文件" + task.progress.fileName)
                            .setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Saves the task's progress, then removes it; the true
                                    // argument asks OkDownload to delete the downloaded file too.
                                    // The list is then rebuilt from the database so the row
                                    // disappears.
                                    task.save().remove(true);
                                    loadDownloadTasks();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                DownloadTask task = downloadTasks.get(position);
                // A tap acts on the current status. LOADING pauses the task. FINISH shares the
                // file if it still exists on disk, and otherwise does nothing. Every other status
                // (NONE, PAUSE, ERROR, WAITING) starts the task.
                switch (task.progress.status) {
                    case Progress.LOADING:
                        task.save().pause();
                        break;
                    case Progress.FINISH:
                        if (new File(task.progress.filePath).exists()) {
                            File file = new File(task.progress.filePath);

                            try {
                                // The content URI authority is the package name plus
                                // ".FileProvider". FileProvider.getUriForFile only succeeds when a
                                // provider with that authority is declared and its paths cover
                                // this file.
                                String authority = getApplicationContext().getPackageName()+".FileProvider";
                                Uri fileUri = FileProvider.getUriForFile(context, authority, file);
                                //TIM, QQ or QQ Lite
                                String pkgName;
                                // Three chat packages are checked in a fixed order, and the first
                                // installed one becomes the share target. If none is installed,
                                // pkgName stays empty.
                                if (AppInstallUtils.isTimInstalled(context)) {
                                    pkgName = "com.tencent.tim";
                                }else if (AppInstallUtils.isQqInstalled(context)) {
                                    pkgName = "com.tencent.mobileqq";
                                }else if (AppInstallUtils.isQqLiteInstalled(context)) {
                                    pkgName = "com.tencent.qqlite";
                                }else
                                    pkgName = "";
                                // The same target activity class name is used whichever package
                                // was chosen.
                                String clsName = "com.tencent.mobileqq.activity.JumpActivity";

                                new gdut.bsx.share2.Share2.Builder(DownloadActivity.this)
                                        .setContentType("*/*")
                                        .setShareFileUri(fileUri)
                                        .setShareToComponent(pkgName,clsName)
                                        .build()
                                        .shareBySystem();
                            } catch (ActivityNotFoundException e) {
                                // Shows the exception text when no activity can take the share
                                // intent.
                                ToastUtils.show(context,e.toString());
                            }
                        }
                        break;
                    default:
                        task.save().start();
                        break;
                }
                // Runs after every branch so the new status, for example PAUSE after a pause, is
                // reflected in the rows.
                loadDownloadTasks();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Redraws one row from a Progress snapshot. The size text reads like "1.50 MB/10.00 MB". The
     * speed column shows a status word, except while LOADING, when it shows the rate per second.
     */
    private void updateTaskView(BaseViewHolder helper,Progress progress){
        helper.setText(R.id.tv_download_size, Formatter.formatFileSize(context, progress.currentSize) + "/" + Formatter.formatFileSize(context, progress.totalSize));
        TextView netSpeed = helper.getView(R.id.tv_net_speed);
        switch (progress.status) {
            case Progress.PAUSE:
                netSpeed.setText("暂停中");
                break;
            case Progress.NONE:
                netSpeed.setText("停止");
                break;
            case Progress.ERROR:
                netSpeed.setText("下载出错");
                break;
            case Progress.WAITING:
                netSpeed.setText("等待中");
                break;
            case Progress.LOADING:
                netSpeed.setText(String.format("%s/s", Formatter.formatFileSize(context, progress.speed)));
                break;
            case Progress.FINISH:
                netSpeed.setText("下载完成");
                break;
        }
        helper.setText(R.id.tvProgress,percentFormat.format(progress.fraction));
        NumberProgressBar pbProgress = helper.getView(R.id.pbProgress);
        // With a maximum of 10000 the bar has the same two-decimal resolution as the percent text.
        // A fraction of 0.1234 gives (int) 1234.4 = 1234, which is 12.34%.
        pbProgress.setMax(10000);
        pbProgress.setProgress((int) (progress.fraction * 10000));
    }

    /**
     * Holds the holder and task captured when the row was bound; a recycled holder can later show
     * a different task.
     */
    private class DownloadProgressListener extends DownloadListener {
        private BaseViewHolder holder;
        private DownloadTask task;

        DownloadProgressListener(BaseViewHolder holder,DownloadTask task) {
            // The tag passed to super keys this listener, which lets onDestroy unregister it with
            // task.unRegister(tag).
            super(task.progress.tag);
            this.holder = holder;
            this.task = task;
        }

        /**  下载开始 */
        @Override
        public void onStart(Progress progress) {}

        /** 下载进度监听 */
        @Override
        public void onProgress(Progress progress) {
            if (task.progress.tag.equals(holder.itemView.getTag())) {
                updateTaskView(holder,progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            // Errors are only logged here; no toast or row update is made.
            Throwable throwable = progress.exception;
            if (throwable != null) throwable.printStackTrace();
        }

        @Override
        public void onFinish(Object file, Progress progress) {
            // The finished file object is cast to File before it is handed to the toast helper.
            showCompleteToast((File) file, progress);
        }

        public void showCompleteToast(File file,Progress progress) {
            Toast.makeText(context, "下载完成:" + progress.filePath, Toast.LENGTH_SHORT).show();
            // Reloading rebinds all rows, so the finished row shows FINISH and its click turns
            // into a share.
            loadDownloadTasks();
        }
        @Override
        public void onRemove(Progress progress) {
        }
    }

    /**
     * Wraps each saved Progress record from the database as a DownloadTask, then refreshes every
     * row.
     */
    private void loadDownloadTasks(){
        downloadTasks.clear();
        downloadTasks.addAll(OkDownload.restore(DownloadManager.getInstance().getAll()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAllTaskEnd() {
        // Called by OkDownload once no task remains running.
        ToastUtils.show(context, "所有下载任务已结束");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The home arrow enabled in onCreate closes the screen; the call still falls through
            // to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkDownload.getInstance().removeOnAllTaskEndListener(this);
        // Unregisters by tag each task in the current list, matching the key each
        // DownloadProgressListener was created with.
        for (DownloadTask task : downloadTasks) {
            task.unRegister(task.progress.tag);
        }
    }
}
