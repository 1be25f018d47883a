/*
 * Picks an ad layout from the device's default locale country, adds it over the activity's
 * content, and records the chosen branch in adType so getAdNetworkName can report it. inflateAd
 * must run first; until then adType stays -1 and the name is "Invalid".
 */
package com.melvonex.taskswitcher;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.util.Locale;

/**
 * 広告管理クラス
 */
public final class AdBanner {
	/**タイプ*/
	private int adType = -1;
	/**広告View*/
	private View adView = null;
	/**アクティビティ*/
	private Activity activity;
	/**広告レイアウト*/
	private LinearLayout adLayout = null;

	/**
	 * コンストラクタ
	 * @param activity 広告を配置するアクティビティ
	 */
	public AdBanner(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 端末の国設定に応じて広告を配置する
	 */
	public final void inflateAd() {
		/* 端末の国設定に応じて広告を変更する */
		String localCountry = Locale.getDefault().getCountry();
		// Only the country code is compared. A locale whose country is JP takes type 3, and every
		// other country, China included, takes type 0; the type then chooses the layout in the
		// switch below.
		if(localCountry.equals(Locale.JAPAN.getCountry())) {
			/* NEND配置 */
	        this.adType = 3;
		}else if(localCountry.equals(Locale.CHINA.getCountry())) {
			/* 中国もAdMob */
	        this.adType = 0;
		} else {
			/* AdMob */
			this.adType = 0;
		}
		/* LayoutInflaterを取得 */
		LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		/* 広告セクション幅をウィンドウ幅に合わせる */
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		/* 現在有効な広告の種類に応じて広告を配置する */
		switch (this.adType) {
		// Types 0 and 2 share the prefad layout, whose AdView has the id ad.
		case 0:
		case 2:
			/** AdMob
			 ******************************************/
			/* レイアウト定義ファイル読み込み */
			this.adLayout = (LinearLayout)inflater.inflate(R.layout.prefad, null);
			/* アプリに適用 */
	        this.activity.addContentView(this.adLayout, layoutParams);
			/* 広告取得 */
			AdView admobAdView = (AdView)this.adLayout.findViewById(R.id.ad);
	        admobAdView.a(new com.google.ads.c());
			this.adView = admobAdView;
			break;
		case 3:
		default:
			/** NEND
			 ******************************************/
			/* レイアウト定義ファイル読み込み */
			this.adLayout = (LinearLayout)inflater.inflate(R.layout.pref_nendad, null);
			/* アプリに適用 */
	        this.activity.addContentView(this.adLayout, layoutParams);
			// In this branch adView is kept as a plain View found by the id nendad, and nothing is
			// called on it.
			this.adView = this.adLayout.findViewById(R.id.nendad);
			break;
		}
	}
	
	/**
	 * Maps adType to a label. It gives "Invalid" before inflateAd runs, the case 3 label for a
	 * Japanese locale, and "AdMob" otherwise; a value matching no case returns the empty string.
	 */
	public final String getAdNetworkName() {
		String str = "";
		switch(this.adType) {
		case -1:
			str = "Invalid";
			break;
		case 0:
			str = "AdMob";
			break;
		case 1:
			str = "TG_AD";
			break;
		case 2:
			str = "AdVision";
			break;
		case 3:
			str = "NEND";
			break;
		}
		return str;
	}
}
