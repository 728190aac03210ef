/*
 * A grid adapter that lists every file in the asset folder "face" and shows each one as a bitmap
 * decoded from assets when its cell is bound. The names are read once in the constructor, and
 * positions index straight into that array.
 */
package com.mellenia.android.ui.face;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.common.MRes;
import com.mellenia.android.bitmap.BitmapTool;

import java.io.File;
import java.io.IOException;

public class FaceAdapter extends BaseAdapter {

	private Context context = null;
	private String[] faces = null;
	private String faceDir = null;
	private AssetManager assets = null;
	
	public FaceAdapter(Context context){
		this.context = context;
		assets = this.context.getAssets();
		faceDir = "face";
		
		try {
			// If listing fails, faces stays null and getCount reports zero cells.
			faces = assets.list(faceDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getFaceDir(){
		return faceDir;
	}
	
	@Override
	public int getCount() {
		return faces != null ? faces.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return getFaceName(position);
	}

	public String getFaceName(int position){
		return faces[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The asset path joins the folder and the file name, such as "face" + separator + name.
		String assetPath = faceDir + File.separator + faces[position];
		ItemHolder holder = null;
		if(convertView == null){
			holder = new ItemHolder();
			// Each new cell is inflated from "grid_item_face" with no parent, and its holder is
			// stored in the view's tag for reuse.
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(MRes.getId(context, "layout", "grid_item_face"), null);
			holder.icon = (ImageView)convertView.findViewById(MRes.getId(context, "id", "iv_icon"));
			holder.icon.setTag(null);
			convertView.setTag(holder);
		}else{
			holder = (ItemHolder)convertView.getTag();
		}
		Bitmap bitmap = BitmapTool.decodeAssetFile(assets, assetPath);
		if(bitmap != null){
			holder.icon.setImageBitmap(bitmap);
		}
		return convertView;
	}

	private class ItemHolder{
		ImageView icon;
	}
	
}
