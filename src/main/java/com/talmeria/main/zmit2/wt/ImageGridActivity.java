/*
 * Picture picker: scans DCIM and Pictures into buckets, shows the bucket list, and then the grid
 * of the bucket that was tapped. It snapshots the pictures already held in Bimp into before, as
 * lower-case paths, and counts room as the number of picks left out of 5. Taps in the grid toggle
 * isSelected and adjust room. The done button compares each item against before to append or drop
 * paths. Back only resets the flags, so Bimp stays unchanged.
 */
package com.talmeria.main.zmit2.wt;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.PhotoSelectAdapter;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 相册选图: the folders of pictures under DCIM and Pictures, then the pictures of one folder.
 * Pictures already in Bimp show as selected. On 完成 new picks are appended to Bimp.drr (the
 * caller's gallery adapter moves them into Bimp.bmp when it comes back) and unpicked ones leave
 * Bimp.bmp and the part of Bimp.drr not yet moved. At most 5 pictures are held in all.
 */
public class ImageGridActivity extends Activity {

	/**
	 * Rebuilt on each onCreate and public, so the bucket adapter and this screen share the same
	 * bucket objects.
	 */
	public static List<ImageBucket> list;
	private ListView bucketList;
	private GridView grid;
	private Button done;
	private List<ImageItem> items = new ArrayList<ImageItem>();
	private GridAdapter gridAdapter;
	/**
	 * Paths are lower-cased here and at every lookup, so matching ignores case.
	 */
	private Set<String> before = new HashSet<String>();
	/** Pictures that can still be picked. */
	private int room;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_select);
		for (ImageBean bean : Bimp.bmp) {
			before.add(bean.getPicPath().toLowerCase());
		}
		// Only the entries of drr from index max onward are counted as pending; the earlier ones
		// already have a bmp entry.
		for (int i = Bimp.max; i < Bimp.drr.size(); i++) {
			before.add(Bimp.drr.get(i).toLowerCase());
		}
		// Worked example: with 3 in bmp, a drr size of 5 and a max of 4, room is 5 − 3 − 1 = 1.
		room = 5 - Bimp.bmp.size() - (Bimp.drr.size() - Bimp.max);
		list = new ArrayList<ImageBucket>();
		scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

		bucketList = (ListView) findViewById(R.id.listview);
		grid = (GridView) findViewById(R.id.image_grid);
		done = (Button) findViewById(R.id.submit);
		bucketList.setAdapter(new PhotoSelectAdapter(this, list));
		gridAdapter = new GridAdapter();
		grid.setAdapter(gridAdapter);
		showDone();

		bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (ImageBucket bucket : list) {
					bucket.isSelect = false;
				}
				list.get(position).isSelect = true;
				// The grid adapter reads items, so swapping in the tapped bucket's list and
				// notifying is enough to redraw the grid.
				items = list.get(position).imageList;
				gridAdapter.notifyDataSetChanged();
				bucketList.setVisibility(View.GONE);
				grid.setVisibility(View.VISIBLE);
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = items.get(position);
				// Unselecting is always allowed; only a new pick is refused once room reaches
				// zero.
				if (!item.isSelected && room <= 0) {
					Toast.makeText(ImageGridActivity.this, "最多只能选择5张图片！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				room += item.isSelected ? -1 : 1;
				gridAdapter.notifyDataSetChanged();
				showDone();
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Newly picked paths (not in before) are appended to drr. Unpicked paths that were
				// in before are collected, so they can be removed from bmp and pending drr below.
				Set<String> dropped = new HashSet<String>();
				for (ImageBucket bucket : list) {
					for (ImageItem item : bucket.imageList) {
						String key = item.imagePath.toLowerCase();
						if (item.isSelected && !before.contains(key)) {
							Bimp.drr.add(item.imagePath);
						} else if (!item.isSelected && before.contains(key)) {
							dropped.add(key);
						}
					}
				}
				// Indices are walked downward so that each removal leaves the unvisited indices
				// unchanged.
				for (int i = Bimp.bmp.size() - 1; i >= 0; i--) {
					if (dropped.contains(Bimp.bmp.get(i).getPicPath().toLowerCase())) {
						Bimp.bmp.remove(i);
					}
				}
				// The loop stops at max, so drr entries that already have a bmp entry are left
				// alone here.
				for (int i = Bimp.drr.size() - 1; i >= Bimp.max; i--) {
					if (dropped.contains(Bimp.drr.get(i).toLowerCase())) {
						Bimp.drr.remove(i);
					}
				}
				finish();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** From a folder back to the folder list; from the list out, keeping Bimp as it was. */
	private void back() {
		// When the grid is showing, back returns to the bucket list instead of leaving.
		if (grid.getVisibility() == View.VISIBLE) {
			grid.setVisibility(View.GONE);
			bucketList.setVisibility(View.VISIBLE);
			return;
		}
		for (ImageBucket bucket : list) {
			for (ImageItem item : bucket.imageList) {
				// Selections are reset to the state at open, so items in the shared list don't
				// keep picks that were abandoned.
				item.isSelected = before.contains(item.imagePath.toLowerCase());
			}
		}
		finish();
	}

	private void showDone() {
		// The label shows the number of pictures held, 5 − room, counting those already in Bimp.
		done.setText(getString(R.string.image_grid_done, 5 - room));
	}

	/** Every folder below dir that holds .jpg/.jpeg/.png files becomes one bucket. */
	private void scan(File dir) {
		// Files are sorted by path. Each subfolder is scanned recursively into its own bucket, and
		// that bucket is added before the parent's bucket. A folder with no matching images adds
		// nothing, and an unreadable folder returns at once.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		ImageBucket bucket = new ImageBucket();
		bucket.bucketName = dir.getName();
		bucket.imageList = new ArrayList<ImageItem>();
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				scan(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				ImageItem item = new ImageItem();
				item.imagePath = f.getAbsolutePath();
				// Pictures already held appear ticked on entry.
				item.isSelected = before.contains(item.imagePath.toLowerCase());
				bucket.imageList.add(item);
			}
		}
		bucket.count = bucket.imageList.size();
		if (bucket.count > 0) {
			list.add(bucket);
		}
	}

	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled view is reused, and only its image and its tick are rebound.
			if (view == null) {
				view = LayoutInflater.from(ImageGridActivity.this).inflate(
						R.layout.image_grid_select_item, null);
			}
			ImageItem item = items.get(position);
			ImageLoader.getInstance().displayImage("file://" + item.imagePath,
					(ImageView) view.findViewById(R.id.image));
			view.findViewById(R.id.select_tip).setVisibility(
					item.isSelected ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
