/*
 * Constant codes shared between screens: media commands, download commands, broadcast action
 * names, a view-change flag, font size states and positions, and section types. Several groups
 * reuse the same small integers, so a code means something only within the group its receiver
 * expects.
 */
package com.melreren.activity;

public class CONST {

	/************************************** URL ******************************************/
	// test url
	public static final String testUrl = "http://api.example/api/list_1_1_10.html";

	/*************************************** MediaPlayer *********************************/

	public static final int PLAY_MEDIA = 0;
	/**
	 * The values don't follow declaration order: STOP is 1 and PAUSE is 2, so compare against the
	 * names rather than assuming a sequence.
	 */
	public static final int PAUSE_MEDIA = 2;
	public static final int STOP_MEDIA = 1;
	public static final int CONTINUE_MEDIA = 3;
	//for multimediaplayer
	public static final int PLAY_MEDIA_0 = 4;
	/**
	 * Codes 4 and 5 come after the four single-player codes, so they never equal them.
	 */
	public static final int PLAY_MEDIA_1 = 5;
	
	/**************************************** download **********************************/
	
	public static final int START_DOWNLOAD = 0;
	/**
	 * Download codes reuse 0 to 3, the same numbers as the media codes. A handler tells them apart
	 * only by which group it is handling.
	 */
	public static final int STOP_DOWNLOAD = 1;
	public static final int PAUSE_DOWNLOAD = 2;
	public static final int CONTINUE_DOWNLOAD = 3;


	/*****************************************BroadcastAction**********************/
	public static final String MEDIA_ACTION = "MEDIA_ACTION";
	/**
	 * CollectActivity listens for DELETE_COLLECT_ACTION and DownloadActivity for
	 * DELETE_DOWNLOAD_ACTION, each only between onResume and onPause.
	 */
	public static final String DELETE_DOWNLOAD_ACTION = "DELETE_DOWNLOAD_ACTION";
	public static final String DOWNLOAD_ACTION = "DOWNLOAD_ACTION";
	public static final String DELETE_RECORD_ACTION = "DELETE_RECORD_ACTION";
	public static final String DELETE_COLLECT_ACTION = "DELETE_COLLECT_ACTION";

	/************************view*****************************************/
	// change view state
	public static final int CHANGE = 0;

	/*************************font size setting**********************************/
	// sizeState
	public static final int SMALL_SIZE = 0;
	/**
	 * Size states run 0 to 2, from small to big.
	 */
	public static final int MID_SIZE = 1;
	public static final int BIG_SIZE = 2;
	// font setting position
	public static final int LEFT = 1;
	public static final int RIGHT = 2;

	
	/************************section types*****************************************/
	public static final int ECONOMIC_TYPE = 2;
	/**
	 * ALL_TYPE is 0 and each specific section takes one of 1 to 4.
	 */
	public static final int CULTURE_TYPE = 3;
	public static final int POLITICS_TYPE = 1;
	public static final int ALL_TYPE = 0;
	public static final int MILLITARY_TYPE = 4;

}
