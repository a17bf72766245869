/*
 * Holds static lists and flags that any class can read or change, and turns an image path into a
 * new ImageBean without opening the file.
 */
package com.talmeria.main.zmit2.wt;

import com.talmeria.main.zmit2.bean.ImageBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
	
	public  static int max =0;

	public static boolean act_bool = true;

	/**
	 * Being static, these lists keep their contents until some code clears them.
	 */
	public static List<ImageBean> bmp = new ArrayList<ImageBean>();
	public static List<ImageBean> back = new ArrayList<ImageBean>();
	public static List<String> drr = new ArrayList<String>();
	// 只封装图片路径，不做尺寸压缩
	public static ImageBean revitionImageSize(String path) throws IOException {
		ImageBean imageBean=new ImageBean();
		imageBean.setPicPath(path);
		return imageBean;
	}
}
