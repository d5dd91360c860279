/*
 * Shows either the list of storage volumes or the filtered contents of one directory in a
 * RecyclerView. Files can be ticked up to an optional limit, and changes are reported through
 * Callback. The constructor reads the volumes once and initData picks the starting view. Tapping a
 * folder or volume row calls onChangeDir, which rebuilds fileInfoList and the breadcrumb list
 * currentDirs, then reports currentDirs. Row types are 0, 1 and 2 for volumes, 3 for folders and 4
 * for files. checkedPathList holds paths, and onChangeDir does not clear it.
 */
package net.ralrino.selectfile.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.ralrino.selectfile.R;
import net.ralrino.selectfile.bean.ExtraOptions;
import net.ralrino.selectfile.bean.FileInfo;
import net.ralrino.selectfile.util.FileTypeUtils;
import net.ralrino.selectfile.util.SDCardUtils;
import net.ralrino.selectfile.view.imagepreview.ImagePreviewActivity;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    private final Context context;
    private final ExtraOptions options;
    private final File rootFile;
    private final SimpleDateFormat DATE_FORMAT;
    private final ArrayList<FileInfo> fileInfoList;
    /**
     * Keyed by path, so a file stays ticked when its folder is left and opened again.
     */
    private final ArrayList<String> checkedPathList;
    /**
     * Not final because trimming replaces it with a subList view of the previous list.
     */
    private List<FileInfo> currentDirs;
    /**
     * Set to "" while the volume list is shown.
     */
    private String currentDir;
    private final Callback callback;
    /**
     * Null when the volume lookup failed.
     */
    private final FileInfo[] volumes;
    private final RequestManager requestManager;

    public FileAdapter(Context context, ExtraOptions options, Callback callback) {
        rootFile = Environment.getExternalStorageDirectory();
        this.context = context;
        this.options = options;
        this.callback = callback;
        DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        fileInfoList = new ArrayList<>();
        checkedPathList = new ArrayList<>();
        currentDirs = new ArrayList<>();
        requestManager = Glide.with(context);

        // Volumes are read only once, so storage mounted later is not listed by this adapter.
        volumes = SDCardUtils.getVolumes(context);
        // callback is assigned above this call, so onCurrentChange can already fire during
        // construction.
        initData();
    }

    /**
     * With two or more volumes the volume list is shown with empty breadcrumbs; with one volume or
     * a null lookup, external storage opens directly and breadcrumbs are reset.
     */
    public void initData() {
        if (volumes != null && volumes.length > 1) {
            currentDir = "";
            currentDirs.clear();
            fileInfoList.clear();
            fileInfoList.addAll(Arrays.asList(volumes));
            if (callback != null) {
                callback.onCurrentChange(currentDirs);
            }
            notifyDataSetChanged();
        } else {
            onChangeDir(rootFile, true);
        }
    }

    /**
     * Public navigation always records breadcrumbs, appending or trimming.
     */
    public void onChangeDir(File file) {
        onChangeDir(file, false);
    }

    public String getCurrentDir() {
        return currentDir;
    }

    /**
     * resetBreadcrumbs true resets the breadcrumb list to empty, as at the root. Otherwise the
     * directory is appended to the list, or the list is trimmed back to it when it is already
     * present.
     */
    private void onChangeDir(File file, boolean resetBreadcrumbs) {
        fileInfoList.clear();
        // A null or non-directory file leaves the list empty and keeps currentDir and breadcrumbs
        // as they were.
        if (file != null && file.isDirectory()) {
            currentDir = file.getAbsolutePath();
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    // visibleCount counts visible content: 1 for a file, the child count for a directory.
                    // Hidden entries and empty or unreadable directories get 0 and are dropped.
                    int visibleCount = 0;
                    if (!f.isHidden() || (options != null && options.isShowHiddenFiles())) {
                        if (!f.isDirectory()) {
                            visibleCount = 1;
                        } else {
                            String[] children = f.list();
                            if (children != null) {
                                // The count includes hidden children and children of any
                                // extension, so a folder whose contents are all filtered out still
                                // appears.
                                visibleCount = children.length;
                            }
                        }
                    }
                    if (options == null || options.getExtension() == null || options.getExtension().length <= 0) {
                        return visibleCount > 0;
                    }
                    // Directories pass any non-empty extension list; files must end with one of
                    // the extensions, case-sensitively, so ".jpg" keeps "a.jpg" but not "a.JPG".
                    for (String extension : options.getExtension()) {
                        if (f.isDirectory() || f.getName().endsWith(extension)) {
                            return visibleCount > 0;
                        }
                    }
                    return false;
                }
            });
            // listFiles gives null when the directory can't be read; the list stays empty while
            // currentDir already points at it and no callback fires.
            if (files == null) {
                notifyDataSetChanged();
                return;
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // XOR is true when exactly one is a directory, so folders come first;
                    // otherwise names compare case-insensitively, putting "a.txt" before "B.txt".
                    if (o1.isDirectory() ^ o2.isDirectory()) {
                        return o1.isDirectory() ? -1 : 1;
                    }
                    return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                }
            });
            for (File f : files) {
                FileInfo fileInfo = new FileInfo();
                Date date = new Date();
                date.setTime(f.lastModified());
                fileInfo.setPath(f.getAbsolutePath());
                fileInfo.setType(f.isDirectory() ? 3 : 4);
                fileInfo.setName(f.getName());
                fileInfo.setDateTime(DATE_FORMAT.format(date));
                // Folders get "", so their info line is the date followed by two spaces.
                fileInfo.setSize(f.isFile() ? Formatter.formatFileSize(context, f.length()) : "");
                fileInfoList.add(fileInfo);
            }
            notifyDataSetChanged();

            if (!resetBreadcrumbs) {
                int idx = -1;
                for (int i = 0; i < currentDirs.size(); i++) {
                    if (currentDirs.get(i).getPath().equals(file.getAbsolutePath())) {
                        idx = i;
                        break;
                    }
                }
                if (idx < 0) {
                    String name = file.getName();
                    // A volume root is labelled with its volume name, such as SDCARD1, rather than
                    // its directory name.
                    FileInfo volume = findVolume(file.getAbsolutePath());
                    if (volume != null) {
                        name = volume.getName();
                    }
                    currentDirs.add(new FileInfo(file.getAbsolutePath(), name));
                } else {
                    // Keeps entries up to and including the match, for example breadcrumbs [A, B,
                    // C] reopening B gives [A, B].
                    currentDirs = currentDirs.subList(0, idx + 1);
                }
            } else {
                currentDirs.clear();
            }
            if (callback != null) {
                callback.onCurrentChange(currentDirs);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Matches exact paths only, and only when the volume list is in use, meaning at least two
     * volumes.
     */
    private FileInfo findVolume(String path) {
        if (volumes == null || volumes.length < 2) {
            return null;
        }
        for (FileInfo volume : volumes) {
            if (path.equals(volume.getPath())) {
                return volume;
            }
        }
        return null;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<String> getCheckedPathList() {
        return checkedPathList;
    }

    public List<FileInfo> getCurrentDirs() {
        return currentDirs;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int pos) {
        FileInfo info = fileInfoList.get(pos);
        boolean isChecked = checkedPathList.contains(info.getPath());
        holder.ivCheck.setImageResource(isChecked ? R.drawable.ic_check : R.drawable.ic_circle);
        // Hidden by default; only file rows make it visible below.
        holder.ivCheck.setVisibility(View.GONE);

        holder.tvName.setText(info.getName());
        // A recycled holder may still wait for another row's thumbnail or keep its tint.
        requestManager.clear(holder.ivType);
        holder.ivType.setImageTintList(null);
        if (info.getType() == 0) {
            holder.ivType.setImageResource(R.drawable.ic_storage);
            holder.tvInfo.setVisibility(View.GONE);
        } else if (info.getType() == 1) {
            holder.ivType.setImageResource(R.drawable.ic_sdcard);
            holder.tvInfo.setVisibility(View.GONE);
        } else if (info.getType() == 2) {
            holder.ivType.setImageResource(R.drawable.ic_usb);
            holder.tvInfo.setVisibility(View.GONE);
        } else if (info.getType() == 3) {
            holder.ivType.setImageResource(R.drawable.ic_folder);
            holder.tvInfo.setVisibility(View.VISIBLE);
            holder.tvInfo.setText(String.format("%s  %s", info.getDateTime(), info.getSize()));
        } else {
            holder.ivType.setImageResource(R.drawable.ic_file);
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.tvInfo.setVisibility(View.VISIBLE);
            holder.tvInfo.setText(String.format("%s  %s", info.getDateTime(), info.getSize()));
        }
        // Color.parseColor throws on an unparseable string, and the catch then skips that tint and
        // any later one in this block.
        try {
            // Folder colour applies to every non-file row, volumes included.
            if (options != null && options.getFolderIconColor() != null && !"".equals(options.getFolderIconColor())
                    && info.getType() != 4) {
                holder.ivType.setImageTintList(
                        ColorStateList.valueOf(Color.parseColor(options.getFolderIconColor())));
            }
            if (options != null && options.getFileIconColor() != null && !"".equals(options.getFileIconColor())
                    && info.getType() == 4) {
                holder.ivType.setImageTintList(
                        ColorStateList.valueOf(Color.parseColor(options.getFileIconColor())));
            }
            // Theme colour tints the tick mark only for checked rows.
            if (options != null && options.getThemeColor() != null && !"".equals(options.getThemeColor())
                    && isChecked) {
                holder.ivCheck.setImageTintList(
                        ColorStateList.valueOf(Color.parseColor(options.getThemeColor())));
            }
        } catch (Exception ignored) {}
        // Loads a thumbnail for image files. A holder reused for a non-image row drops the image's
        // click listener.
        if (FileTypeUtils.isImage(info.getName())) {
            requestManager.load(info.getPath())
                    .error(R.drawable.ic_file)
                    .placeholder(R.drawable.ic_file)
                    .centerCrop()
                    .into(holder.ivType);
            // Opens the preview with a one-image list at position 0, passed as the "images" and
            // "position" extras.
            holder.ivType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //打开内置图片预览页面。
                    ArrayList<String> images = new ArrayList<>();
                    images.add(info.getPath());
                    Intent intent = new Intent(context, ImagePreviewActivity.class).putExtra(
                            "images", images).putExtra("position", 0);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.ivType.setOnClickListener(null);
            holder.ivType.setClickable(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info and pos are fixed at bind time; rows are rebuilt only by directory changes,
                // which rebind every visible row.
                String path = info.getPath();
                if (info.getType() == 4) {
                    if (checkedPathList.contains(path)) {
                        checkedPathList.remove(path);
                    } else {
                        // A count of 0 or less means no limit; with count 3 and three ticked, a
                        // fourth tap shows the toast and returns without calling back.
                        if (options != null && options.getCount() > 0 && checkedPathList.size() >= options.getCount()) {
                            Toast.makeText(context, String.format(Locale.getDefault(), "最多选择 %d 项", options.getCount()), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        checkedPathList.add(path);
                    }
                    // Only this row rebinds, refreshing its tick icon.
                    notifyItemChanged(pos);
                    if (callback != null) {
                        callback.onCheckedChange(checkedPathList);
                    }
                } else {
                    // Volume and folder rows navigate through the public overload, so breadcrumbs
                    // grow or are trimmed.
                    onChangeDir(new File(path));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileInfoList.size();
    }

    /**
     * onCheckedChange receives the live checked list; onCurrentChange receives currentDirs, which
     * is empty at the volume list or root.
     */
    public interface Callback {
        void onCheckedChange(List<String> paths);

        void onCurrentChange(List<FileInfo> dirs);
    }

    /**
     * Caches the row's views once per inflated item so binding avoids repeated lookups.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView ivType;
        TextView tvName, tvInfo;
        ImageView ivCheck;

        public FileViewHolder(View itemView) {
            super(itemView);
            ivType = itemView.findViewById(R.id.iv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }
}
