/*
 * Draws the family stored in the PERSONAL and RELATIONSHIP tables as boxes on a GridLayout, either
 * as a tree with connector images or as a plain four-per-row grid, and sends taps to the screens
 * that edit people, settings and the map. Each onStart, and each handler that calls onStart again,
 * rebuilds everything from the database: setListPersonal loads people with id_start_tree first and
 * links parents, children and spouses, matchPosition assigns tree cells, addPersonalToGrid creates
 * a new grid of boxes, and addConnectToGrid adds the lines. These methods share listPersonal and
 * grid, so positions must be set before boxes are drawn, and addConnectToGrid must follow
 * addPersonalToGrid because it adds to the grid that call created. The map and settings buttons
 * show the single interstitial loaded in onCreate when it is ready, and otherwise open their
 * screens at once.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Screen extends Activity{
	/**
	 * People of the current build in load order, with the root at index 0; matchPosition may move
	 * later entries, and the box click handlers look people up by their index in this list.
	 */
	ArrayList<Personal> listPersonal; 
	/**
	 * A new GridLayout is made on each addPersonalToGrid call; addConnectView and the grid-mode
	 * spacers add views to whichever instance is current.
	 */
	GridLayout grid;
	/**
	 * Cell of the root person in tree mode; relatives are placed in steps of two from it, so
	 * starting at 100 leaves room for rows above and columns to the left. matchPosition also
	 * compares a parent's column with indexCol to decide which side children grow toward.
	 */
	int indexRow=100,indexCol=100;
	/**
	 * True draws the tree with connectors, false lays people out four per row; the switch-mode
	 * button flips it.
	 */
	boolean mode_tree=true;
	/**
	 * ID that setListPersonal sorts first, making it the tree root; the home button resets it to 0
	 * and tapping a hidden box sets it to that person's husband or own ID.
	 */
	int id_start_tree=0;
	/**
	 * Loaded once in onCreate and shared by the map and settings buttons, each of which sets its
	 * own listener just before showing the ad.
	 */
	InterstitialAd iAd;
	LinearLayout space;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen);
		space = (LinearLayout) findViewById(R.id.for_screen_grid);
				
		// The banner and the interstitial each get their own request; setMap runs last because its
		// listener uses iAd.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		   AdRequest.Builder adsBuilder = new AdRequest.Builder();
		   AdRequest adRequest = adsBuilder.build();
		   mAdView.loadAd(adRequest);

		   AdRequest.Builder adBuilder = new AdRequest.Builder();
		   AdRequest adRequestInter = adBuilder.build();
		   iAd = new InterstitialAd(this);
		   iAd.setAdUnitId(getResources().getString(R.string.ad_before_setting));
		   iAd.loadAd(adRequestInter);
		   
		setMap();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With no people stored, the first-person entry screen opens instead of drawing; when it
		// finishes, onStart runs again and can take the other branch.
		if(checkPersonalIsEmpty()){
			Intent i = new Intent(Screen.this, AddPersonal.class);
			i.putExtra("AddFirstPersonal", true);
			startActivity(i);
		}else{
			// setListPersonal must run before either layout, since both read listPersonal.
			setScreenView();
			setListPersonal(id_start_tree);
			if(mode_tree){
				matchPosition();
				addPersonalToGrid();
				addConnectToGrid();
			}else{
				// Uses columns 1, 3, 5 and 7 and then drops two rows, so eight people land at
				// (1,1), (1,3), (1,5), (1,7), (3,1) … (3,7); the even columns stay free as gaps.
				int row=1, col=1;
				for (int i = 0; i < listPersonal.size(); i++) {
					Personal p = listPersonal.get(i);
					if(col<=6){
						p.setPosition(row, col);
						col+=2;
					}else{
						p.setPosition(row, col);
						row+=2;
						col=1;
					}

				}
				addPersonalToGrid();
				// Ten-pixel spacers in row 1 at columns 2, 4 and 6 give the gap columns a width;
				// they are added even when fewer than four people fill that row.
				LinearLayout empty_space = new LinearLayout(this);
				GridLayout.LayoutParams gllp = new GridLayout.LayoutParams();
				gllp.width=10; gllp.height=10;
				gllp.rowSpec = GridLayout.spec(1);
				gllp.columnSpec=GridLayout.spec(2);
				empty_space.setLayoutParams(gllp);
				grid.addView(empty_space);
				LinearLayout empty_space2 = new LinearLayout(this);
				GridLayout.LayoutParams gllp2 = new GridLayout.LayoutParams();
				gllp2.width=10; gllp2.height=10;
				gllp2.rowSpec = GridLayout.spec(1);
				gllp2.columnSpec=GridLayout.spec(4);
				empty_space2.setLayoutParams(gllp2);
				grid.addView(empty_space2);
				LinearLayout empty_space3 = new LinearLayout(this);
				GridLayout.LayoutParams gllp3 = new GridLayout.LayoutParams();
				gllp3.width=10; gllp3.height=10;
				gllp3.rowSpec = GridLayout.spec(1);
				gllp3.columnSpec=GridLayout.spec(6);
				empty_space3.setLayoutParams(gllp3);
				grid.addView(empty_space3);
			}
			
			// addPersonalToGrid already attached grid; clearing space and adding grid again leaves
			// grid as its only child.
			space.removeAllViews(); 
			space.addView(grid); 
		}
	}

	
	/**
	 * Tapping the map icon shows the interstitial when it has loaded and opens Map once the ad
	 * closes; otherwise Map opens directly, so Map is reached in both cases.
	 */
	private void setMap(){
		ImageView map = (ImageView) findViewById(R.id.map); 
		map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is replaced on each tap so that closing the ad opens Map, not the
				// settings screen wired by the settings button.
				iAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						Intent intent_map = new Intent(Screen.this, Map.class);
						startActivity(intent_map);
					}
				});
				
				if (iAd.isLoaded()) {
					iAd.show();
				}else{
					Intent intent_map = new Intent(Screen.this, Map.class);
					startActivity(intent_map);
				}
				
			}
		});
	}
	
	private void setScreenView(){
		TextView title = (TextView) findViewById(R.id.screen_title);
		// The title shows the family name saved in shared preferences, or an empty string when
		// none is saved.
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/thaisanslite.otf"));
		String title_text = getSharedPreferences("com.bass.MyFamily",Context.MODE_PRIVATE).getString("NAME_FAMILY", "");
		title.setText(title_text);
		
		final ImageView home = (ImageView) findViewById(R.id.screen_home);
		
		// Returning true for every event keeps the whole gesture here: down swaps in the pressed
		// image, and up restores it, re-roots the tree at 0 and rebuilds.
		home.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					home.setImageResource(R.drawable.screen_home_hover);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					home.setImageResource(R.drawable.screen_home_a);
					// With 0 the root ordering in setListPersonal falls back to ascending ID
					// unless some row has ID 0, so the smallest ID becomes the root.
					id_start_tree=0;
					onStart();
				}
				return true;
			}
		});
		
		final ImageView switch_mode = (ImageView) findViewById(R.id.screen_switch_mode);
		// Flips mode_tree, swaps the icon and redraws through onStart in the other mode.
		switch_mode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mode_tree){
					switch_mode.setImageResource(R.drawable.screen_switch_mode_grid);
					mode_tree=false;
					onStart();
				}else{
					switch_mode.setImageResource(R.drawable.screen_switch_mode_tree);
					mode_tree=true;
					onStart();
				}
				
			}
		});
		
		
		final ImageView setting = (ImageView) findViewById(R.id.screen_setting);
		setting.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					setting.setImageResource(R.drawable.screen_setting_hover);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					setting.setImageResource(R.drawable.screen_setting_a);
					
					
					// Settings opens for result so that onActivityResult reloads the title when it
					// returns, whether or not the ad was shown.
					iAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							Intent i = new Intent(Screen.this, ShowSetting.class);
							startActivityForResult(i,ShowPersonal.return_setting);
						}
					});
					
					if (iAd.isLoaded()) {
						iAd.show();
					}else{
						Intent i = new Intent(Screen.this, ShowSetting.class);
						startActivityForResult(i,ShowPersonal.return_setting);
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * True when PERSONAL has no rows; the cursor and the database are closed on both branches
	 * before returning.
	 */
	private boolean checkPersonalIsEmpty(){
		boolean result;
		SQLiteDatabase db = new DataBaseOpenHelper(Screen.this).getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT id FROM PERSONAL", null);
		if(cur.getCount()>0){
			cur.close();
			db.close();
			result=false;
		}else{
			cur.close();
			db.close();
			result=true;
		}
		return result;
	}
	/**
	 * Starts a new grid and adds one inflated box per person whose row and column are both
	 * nonzero, filling it from that person's PERSONAL row; people without a position are not
	 * drawn. Each box's tap either re-roots the tree, for a hidden person, or opens the option
	 * screen with flags derived from the person's links.
	 */
	private void addPersonalToGrid() { 
		grid = new GridLayout(this);
		space.removeAllViews();
		space.addView(grid);
		
		for (int i = 0; i < listPersonal.size(); i++) {
			// Copy of the loop index for the click handler, which reads listPersonal only when the
			// box is tapped.
			final int j=i;
			Personal p = listPersonal.get(i);
			String last_name = "";
			if (p.getRow() != 0 && p.getCol() != 0) {
				View box = getLayoutInflater().inflate(R.layout.box, null, false);
				// One database is opened per drawn box and closed after reading; if the row is
				// missing, the box keeps its layout defaults.
				SQLiteDatabase db = new DataBaseOpenHelper(Screen.this).getReadableDatabase();
				Cursor cur = db.rawQuery("SELECT * FROM PERSONAL WHERE ID=? ",new String[] { String.valueOf(listPersonal.get(i).getId()) });
				cur.moveToFirst();
				if(cur.getCount()>0){
					TextView text_name = (TextView) box.findViewById(R.id.screen_text_name);
					text_name.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/thaisanslite.otf"));
					// The label reads "[NICKNAME] NAME", so nickname X and name Y give "[X] Y".
					text_name.setText("["+cur.getString(cur.getColumnIndex("NICKNAME"))+"] "+cur.getString(cur.getColumnIndex("NAME")));
					last_name = cur.getString(cur.getColumnIndex("LASTNAME"));
					
					ImageView avatar = (ImageView) box.findViewById(R.id.screen_avatar);
					// An empty AVATAR uses the default picture for the stored sex; otherwise the
					// file is read from MyFamily_Images/<ID>/ on external storage, and that same
					// default is used when the file does not exist.
					if(cur.getString(cur.getColumnIndex("AVATAR")).isEmpty()){
						if(cur.getString(cur.getColumnIndex("SEX")).equals("male")){
							avatar.setImageResource(R.drawable.avatar_male);
						}else{
							avatar.setImageResource(R.drawable.avatar_female);
						}
					}else{
						File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/" +cur.getString(cur.getColumnIndex("ID"))+ "/"  );
						File file = new File(path,cur.getString(cur.getColumnIndex("AVATAR")));
						if(file.exists()){
							Bitmap bm = BitmapFactory.decodeFile(String.valueOf(file));
							avatar.setImageBitmap(bm);
						}else{
							if(cur.getString(cur.getColumnIndex("SEX")).equals("male")){
								avatar.setImageResource(R.drawable.avatar_male);
							}else{
								avatar.setImageResource(R.drawable.avatar_female);
							}
						}
					}
					
					ImageView rip = (ImageView) box.findViewById(R.id.screen_rip);
					// A non-empty DEADDAY adds the rip mark; otherwise the rip image is cleared.
					if(cur.getString(cur.getColumnIndex("DEADDAY")).isEmpty()){
						rip.setImageBitmap(null);
					}else{
						rip.setImageResource(R.drawable.avatar_rip);
					}
					
					TextView hide = (TextView) box.findViewById(R.id.screen_hide);
					// matchPosition marks some people hidden, and their boxes show an ellipsis.
					if(p.isHide){
						hide.setText(" ... ");
					}
					
				}
				
				cur.close();
				db.close();
				final int personal_id=p.getId();
				final boolean isHide=p.isHide;
				
				// A wife re-roots at her husband and anyone else at themselves; the same rule
				// picks the addChildBy extra.
				int husband_or_self_id;
				if(p.getHusband()!=null){
					husband_or_self_id=p.getHusband().getId();
				}else{
					husband_or_self_id=personal_id;
				}
				final String last_name_final = last_name;
				box.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("Click", "Personal ID:" +personal_id);
						// Tapping a hidden box redraws the tree from that ID instead of opening
						// the options screen.
						if(isHide){
							id_start_tree=husband_or_self_id;
							onStart();
						}else{
							Personal husband = listPersonal.get(j).getHusband();
							Personal wife = listPersonal.get(j).getWife();
							Personal parent = listPersonal.get(j).getParent();
							
							Intent intent = new Intent(Screen.this, SelectOptionPersonal.class);
							intent.putExtra("personal_id", personal_id);
							intent.putExtra("isMale", listPersonal.get(j).isMale());
							intent.putExtra("last_name", last_name_final);
							// addParent is true only when there is no parent link, and addFan only
							// when there is neither a husband nor a wife link.
							if(parent!=null){
								intent.putExtra("addParent", false);
							}else{
								intent.putExtra("addParent", true);
							}
							
							if(wife==null&&husband==null){
								intent.putExtra("addFan", true);
							}else{
								intent.putExtra("addFan", false);
							}
							
							if(husband!=null){
								intent.putExtra("addChildBy", husband.getId());
							}else{
								intent.putExtra("addChildBy", personal_id);
							}
							// Returning from the option screen triggers a full rebuild in
							// onActivityResult.
							startActivityForResult(intent,ShowPersonal.return_select_option_personal);
						}
					}

					
				});
				
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.height = GridLayout.LayoutParams.MATCH_PARENT;
				params.width = GridLayout.LayoutParams.MATCH_PARENT;
				// The cell comes straight from matchPosition or the grid-mode loop.
				params.rowSpec = GridLayout.spec(p.getRow());
				params.columnSpec = GridLayout.spec(p.getCol());
				box.setLayoutParams(params);
				grid.addView(box);
			}

		}
	}
	
	/**
	 * Adds connector images for placed people: a joint beside each husband, and under each parent
	 * with no husband link a bar in row parent row + 1, between the parent and the children two
	 * rows below. The bar spans from the smaller of the leftmost child column and parent column +
	 * 1 to the larger of the rightmost child column and parent column + 1.
	 */
	private void addConnectToGrid() {
		for (int i = 0; i < listPersonal.size(); i++) {
			Personal p = listPersonal.get(i);
			if (p.getRow() != 0 && p.getCol() != 0) {
				// มีสามี หรือ ภรรยา
				Personal husband = p.getHusband();
				// For a wife, the joint goes at her husband's column + 1, between the couple, and
				// its image depends on whether the husband has children.
				if (listPersonal.get(i).getHusband() != null) {
					if (husband.getChildCount() == 0) {
						// ไม่มีลูก
						addConnectView(husband.getRow(), husband.getCol()+1, R.drawable.connect_0);
					}else{
						addConnectView(husband.getRow(), husband.getCol()+1, R.drawable.connect_1);
					}
				}else if(p.getChildCount()>0){
					// A parent with children but no wife link gets a connect_2 stub beside them in
					// the same row.
					if(p.getWife()==null&&p.getChildCount()>0){
						addConnectView(p.getRow(), p.getCol()+1, R.drawable.connect_2);
					}
					// Columns of every person whose parent is p, sorted ascending, so the first
					// and last entries are the bar's child ends.
					ArrayList<Integer> childCol = new ArrayList<Integer>();
					for (int indexChild = 0; indexChild < listPersonal.size(); indexChild++) {
						if(listPersonal.get(indexChild).getParent()!=null&&listPersonal.get(indexChild).getParent().getId()==listPersonal.get(i).getId()){
						    childCol.add(listPersonal.get(indexChild).getCol());
						}
					}
					Collections.sort(childCol);
					// This local indexCol hides the field of the same name.
					int indexCol=childCol.get(0);
					if(indexCol >p.getCol()+1){
						indexCol =p.getCol()+1;
					}
					// Example: a parent at (100,100) with children at columns 100 and 102 gives
					// connect_3 at 100, connect_10 at 101 and connect_4 at 102, all in row 101.
					for (; indexCol <= childCol.get(childCol.size()-1)||indexCol <= p.getCol()+1; indexCol++) {
						// Leftmost child: connect_3 when it is not right of parent column + 1;
						// otherwise connect_5 if another child sits two columns further right,
						// else connect_4.
						if(indexCol ==childCol.get(0)){
							if(indexCol >p.getCol()+1&&checkHasColum(indexCol +2, childCol)){
								addConnectView(p.getRow()+1, indexCol , R.drawable.connect_5);
							}else if(indexCol >p.getCol()+1){
								addConnectView(p.getRow()+1, indexCol , R.drawable.connect_4);
							}else{
								addConnectView(p.getRow()+1, indexCol , R.drawable.connect_3);
							}
						}else if(indexCol ==p.getCol()+1){
							if(!checkHasColum(indexCol , childCol)&&indexCol >childCol.get(0)&&indexCol >childCol.get(childCol.size()-1)){
								addConnectView(p.getRow()+1, indexCol , R.drawable.connect_8);
							}else if(!checkHasColum(indexCol , childCol)&&indexCol <childCol.get(0)){
								addConnectView(p.getRow()+1, indexCol , R.drawable.connect_9);
							}else if(!checkHasColum(indexCol, childCol)){
								addConnectView(p.getRow()+1, indexCol , R.drawable.connect_10);
							}
						}else{
							// Other columns: a child's column gets connect_4 if it is the
							// rightmost child and past the parent's column, and connect_5
							// otherwise; empty odd columns get connect_7 and empty even ones
							// connect_6.
							if(checkHasColum(indexCol , childCol)&&indexCol ==childCol.get(childCol.size()-1)&&indexCol>p.getCol()+1){
								addConnectView(p.getRow()+1, indexCol , R.drawable.connect_4);
							}else if(checkHasColum(indexCol , childCol)){
								addConnectView(p.getRow()+1, indexCol , R.drawable.connect_5);
							}else if(indexCol %2==1){
								addConnectView(p.getRow()+1, indexCol , R.drawable.connect_7);
							}else{
								addConnectView(p.getRow()+1, indexCol , R.drawable.connect_6);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Inflates one connector, sizes its image by kind and adds it to grid at the given cell:
	 * connect_0 to connect_2 are 40×90 dp, connect_3 to connect_6 are 80×40 dp, and connect_7 to
	 * connect_10 are 40×40 dp.
	 */
	private void addConnectView(int row, int col, int image_res) {
		// applyDimension converts dp to pixels for the current screen; for example 40 dp at
		// density 2.0 becomes 80 px.
		int width_min = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());
		int height_max = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 90,
				getResources().getDisplayMetrics());

		int width_max = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
						.getDisplayMetrics());
		int height_min = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());

		View v = getLayoutInflater().inflate(R.layout.connect, null);
		ImageView iv = (ImageView) v.findViewById(R.id.image_connect);
		iv.setImageResource(image_res);
		float density = getResources().getDisplayMetrics().density;
		switch (image_res) {
		case R.drawable.connect_0:
			iv.getLayoutParams().width = width_min;
			iv.getLayoutParams().height = height_max;
			break;
		case R.drawable.connect_1:
			iv.getLayoutParams().width = width_min;
			iv.getLayoutParams().height = height_max;
			break;
		case R.drawable.connect_2:
			iv.getLayoutParams().width = width_min;
			iv.getLayoutParams().height = height_max;
			break;
		case R.drawable.connect_3:
			iv.getLayoutParams().width = width_max;
			iv.getLayoutParams().height = height_min;
			break;
		case R.drawable.connect_4:
			iv.getLayoutParams().width = width_max;
			iv.getLayoutParams().height = height_min;
			break;
			
		case R.drawable.connect_5:
			iv.getLayoutParams().width = width_max;
			iv.getLayoutParams().height = height_min;
			break;
		case R.drawable.connect_6:
			iv.getLayoutParams().width = width_max;
			iv.getLayoutParams().height = height_min;
			break;
		case R.drawable.connect_7:
			iv.getLayoutParams().width = width_min;
			iv.getLayoutParams().height = height_min;
			break;
		case R.drawable.connect_8:
			iv.getLayoutParams().width = width_min;
			iv.getLayoutParams().height = height_min;
			break;
		case R.drawable.connect_9:
			iv.getLayoutParams().width = width_min;
			iv.getLayoutParams().height = height_min;
			break;
		case R.drawable.connect_10:
			iv.getLayoutParams().width = width_min;
			iv.getLayoutParams().height = height_min;
			break;
		}
		// The grid params carry only the cell; the width and height were set on the inner image.
		GridLayout.LayoutParams gllp = new GridLayout.LayoutParams();
		gllp.rowSpec = GridLayout.spec(row);
		gllp.columnSpec = GridLayout.spec(col);
		v.setLayoutParams(gllp);
		grid.addView(v);
	}

	/**
	 * Linear search for target among the child columns.
	 */
	private boolean checkHasColum(int target, ArrayList<Integer> childCol){
		boolean result = false;
		for (int i = 0; i < childCol.size(); i++) {
			if(target==childCol.get(i)){
				result=true;
				break;
			}
		}
		return result;
	}
	/**
	 * Back asks for confirmation instead of closing; onActivityResult finishes the activity only
	 * when the returned confirm extra is true.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, Confirm.class);
		i.putExtra("confirm", "delete_personal");
		i.putExtra("message",
				getResources().getString(R.string.confirm_exit));
		startActivityForResult(i, ShowPersonal.return_confirm);
	}
	
	
	/**
	 * Rebuilds listPersonal from PERSONAL with start_id first, then links parents, children and
	 * spouses from RELATIONSHIP.
	 */
	private void setListPersonal(int start_id){
		listPersonal = new ArrayList<Personal>();
		SQLiteDatabase db = new DataBaseOpenHelper(Screen.this).getReadableDatabase();
		// ID != ? is 0 for the start ID and 1 for all others, so that row sorts first and the rest
		// follow by ID; start 5 with IDs 1 to 6 gives 5, 1, 2, 3, 4, 6.
		Cursor cur = db.rawQuery("SELECT * FROM PERSONAL ORDER BY ID!= ?, ID", new String[] { String.valueOf(start_id) });
		cur.moveToFirst();
		if(cur.getCount()>0){
			do{
				Personal p = new Personal(cur.getInt(cur.getColumnIndex("ID")));
				if(cur.getString(cur.getColumnIndex("SEX")).equals("male")){
					p.setMale(true);
				}else{
					p.setMale(false);
				}
				listPersonal.add(p);
			}while(cur.moveToNext());
		}
		cur.close();
		
		// CHILD rows make PERSONAL_ID a child of PERSONAL_ID_AS, and WIFE rows make PERSONAL_ID
		// the wife of PERSONAL_ID_AS; rows naming an ID not in listPersonal, or any other RELATION
		// value, are skipped.
		cur = db.rawQuery("SELECT * FROM RELATIONSHIP WHERE PERSONAL_ID!= ? ", new String[] { "0" } );
		cur.moveToFirst();
		if(cur.getCount()>0){
			do{
				if(cur.getString(cur.getColumnIndex("RELATION")).equals("CHILD")){
					Personal child = findPersonalById(cur.getInt(cur.getColumnIndex("PERSONAL_ID")));
					Personal parent = findPersonalById(cur.getInt(cur.getColumnIndex("PERSONAL_ID_AS")));
					if(child!=null&&parent!=null){
						child.setParent(parent);
						parent.addChild(child);
					}
				}else if(cur.getString(cur.getColumnIndex("RELATION")).equals("WIFE")){
					Personal wife = findPersonalById(cur.getInt(cur.getColumnIndex("PERSONAL_ID")));
					Personal husband = findPersonalById(cur.getInt(cur.getColumnIndex("PERSONAL_ID_AS")));
					if(wife!=null&&husband!=null){
						wife.setHusband(husband);
						husband.setWife(wife);
					}
				}
				
			}while(cur.moveToNext());
		}
		cur.close();
		db.close();
	}

	/**
	 * Linear search returning the first match, or null.
	 */
	private Personal findPersonalById(int id){
		Personal personal = null;
		for (int i = 0; i < listPersonal.size(); i++) {
			if(listPersonal.get(i).getId()==id){
				personal = listPersonal.get(i);
				break;
			}
		}
		return personal;
	}

	

	/**
	 * Returns the first person whose stored row and column match, or null.
	 */
	private Personal getPersonalByPosition(int row, int col){
		Personal personal = null;
		for (int i = 0; i < listPersonal.size(); i++) {
			if(listPersonal.get(i).getRow()==row&&listPersonal.get(i).getCol()==col){
				personal = listPersonal.get(i);
				break;
			}
		}
		return personal;
	}

	/**
	 * True when getPersonalByPosition would return null for that cell.
	 */
	private boolean checkGridIsEmpty(int row, int col){
		boolean result = true;
		for (int i = 0; i < listPersonal.size(); i++) {
			if(listPersonal.get(i).getRow()==row&&listPersonal.get(i).getCol()==col){
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Moves each person on the row whose column is at most col left by slide; (102, 100, 2) moves
	 * columns 100 and 98 to 98 and 96. Before each move, the person already in the destination
	 * cell, if any, gets slideChildToRight(slide); people are handled in list order, so that
	 * lookup sees moves already made in the same call.
	 */
	private void slideAllPersonalToLeft(int row, int col, int slide){
		for (int i = 0; i < listPersonal.size(); i++) {
			if(listPersonal.get(i).getRow()==row&&listPersonal.get(i).getCol()<=col){
				Personal hasParent = getPersonalByPosition(row, listPersonal.get(i).getCol() - slide);
				if(hasParent!=null){
					hasParent.slideChildToRight(slide);
				}
				listPersonal.get(i).setPosition(row, listPersonal.get(i).getCol() - slide);
			}
		}
	}
	
	/**
	 * Mirror of slideAllPersonalToLeft: each person on the row at col or beyond moves right by
	 * slide, e.g. (102, 100, 2) moves 100 and 102 to 102 and 104, with the same destination-cell
	 * lookup in list order.
	 */
	private void slideAllPersonalToRight(int row, int col, int slide){
		for (int i = 0; i < listPersonal.size(); i++) {
			if(listPersonal.get(i).getRow()==row&&listPersonal.get(i).getCol()>=col){
				Personal hasParent = getPersonalByPosition(row, listPersonal.get(i).getCol() + slide);
				if(hasParent!=null){
					hasParent.slideChildToRight(slide);
				}
				listPersonal.get(i).setPosition(row, listPersonal.get(i).getCol() + slide);
			}
		}
	}
	
	/**
	 * Gives tree cells to people in list order, starting with the root at (indexRow, indexCol):
	 * children go two rows below their parent, parents two rows above their first child, and wives
	 * two columns right of their husband. Occupied cells are freed by sliding a row left or right.
	 * insertedChild on each parent counts children placed so far and chooses between the
	 * first-child and sibling branches.
	 */
	private void matchPosition() {
		for (int i = 0; i < listPersonal.size(); i++) {
			Personal p = listPersonal.get(i);
			Personal parent = p.getParent();
			Personal husband = p.getHusband();
			Personal child = p.getChild(0);

			// A person linked to both a husband and a parent, when that husband is not the root,
			// is marked hidden together with their children and their parent, so those boxes show
			// the ellipsis and tapping them re-roots the tree.
			if(husband!=null&&parent!=null&&husband.getId()!=listPersonal.get(0).getId()){
				p.isHide=true;
				p.setAllChildHide();
				parent.isHide=true;
			}
			
			if (i == 0) {
				p.setPosition(indexRow, indexCol);
				if(parent!=null){
					parent.insertedChild();
				}
				continue;
			}
			// Someone whose first child is hidden gets no position and is not drawn.
			if(child!=null&&child.isHide){
				continue;
			}
			
			
			if(parent!=null&&!parent.positionIsNull()){
				if(parent.getInsertedChild()==0){
					// First child: column is parent column + childCount on the root's side, else
					// parent column − childCount/2; for example a parent at (100,100) with 3
					// children gives 103, which the odd check below lowers to 102.
					int row=parent.getRow()+2;
					int col=0;
					
					if(parent.getCol()<=indexCol){
						col=parent.getCol()+parent.getChildCount();
					}else{
						col=parent.getCol()-(parent.getChildCount()/2);
					}
					
					// Children stay on even columns, so the odd columns between them are left for
					// connector images.
					if(col%2==1){
						col--;
					}
					if(!checkGridIsEmpty(row, col)){
						Personal sameMe = getPersonalByPosition(row, col);
						// ภรรยาที่ไม่มีพ่อแม่ในต้นไม้ ย้ายไปกับครอบครัวของสามี
						if(sameMe.getParent()==null&&sameMe.getHusband()!=null) sameMe = sameMe.getHusband();
						// When the new parent is left of or level with the occupant's parent, the
						// occupant's sibling row from its leftmost sibling and the parents' row
						// from that parent shift right by col − childColMin + 2; col 102 with
						// childColMin 100 slides by 4.
						if(parent.getCol()<=sameMe.getParent().getCol()){
							int slide = col-sameMe.getParent().getChildColMin()+2;
							slideAllPersonalToRight(row, sameMe.getParent().getChildColMin(), slide);
							slideAllPersonalToRight(row-2, sameMe.getParent().getCol(), slide);
						}else{
							// Otherwise everything on the row up to colMax shifts left by colMax −
							// col + 2, which frees col; colMax 104 and col 102 slide by 4, moving
							// 104 to 100 and 102 to 98.
							int colMax = Math.max(sameMe.getParent().getChildColMax(), col);
							int slide = colMax-col+2;
							Personal sameMeParentFan = getPersonalByPosition(sameMe.getParent().getRow(), sameMe.getParent().getCol()+2);
							if(sameMeParentFan!=null&&sameMeParentFan.getHusband()!=null&&sameMeParentFan.getHusband().getId()==sameMe.getParent().getId()){
								slideAllPersonalToLeft(row, colMax, slide);
							}else{
								slideAllPersonalToLeft(row, colMax, slide);
							}
						}
					}
					p.setPosition(row, col);
					parent.insertedChild();
				}else{
					// Later children line up two columns from the child at index insertedChild −
					// 1, going left on the root's side and right otherwise, after sliding any
					// occupant out of that cell in the same direction.
					if(parent.getCol()<=indexCol){
						Personal childLast = parent.getChild(parent.getInsertedChild()-1);
						if(!checkGridIsEmpty(childLast.getRow(), childLast.getCol()-2)){
							slideAllPersonalToLeft(childLast.getRow(), childLast.getCol()-2, 2);						
						}
						p.setPosition(childLast.getRow(), childLast.getCol()-2);
					}else{
						Personal childLast = parent.getChild(parent.getInsertedChild()-1);
						if(!checkGridIsEmpty(childLast.getRow(), childLast.getCol()+2)){
							slideAllPersonalToRight(childLast.getRow(), childLast.getCol()+2, 2);						
						}
						p.setPosition(childLast.getRow(), childLast.getCol()+2);
					}
					parent.insertedChild();
				}
			}else if(child!=null&&!child.positionIsNull()){
				// The parent cell two rows above the child is freed first, if needed, by shifting
				// that row left by 2 from the child's column.
				if(checkGridIsEmpty(child.getRow()-2, child.getCol())){
					p.setPosition(child.getRow()-2, child.getCol());
				}else{
					slideAllPersonalToLeft(child.getRow()-2, child.getCol(), 2);
					p.setPosition(child.getRow()-2, child.getCol());
				}
				if(parent!=null){
					parent.insertedChild();
				}
			}else if(husband!=null&&!husband.positionIsNull()){
				// A wife goes two columns right of her husband, and that cell is freed in one of
				// three ways.
				if(checkGridIsEmpty(husband.getRow(), husband.getCol()+2)){
					p.setPosition(husband.getRow(), husband.getCol()+2);
					if(parent!=null){
						parent.insertedChild();
					}
				}else if(checkGridIsEmpty(husband.getRow(), husband.getCol()-2)){
					// The left neighbour cell is free, so the husband and everyone left of him
					// shift left by 2, and she takes his old column, which is now his column + 2.
					slideAllPersonalToLeft(husband.getRow(), husband.getCol(), 2);
					p.setPosition(husband.getRow(), husband.getCol()+2);
					if(parent!=null){
						parent.insertedChild();
					}
				}else{
					// Both neighbour cells are taken, so everything from husband column + 2
					// rightward shifts right by 2.
					slideAllPersonalToRight(husband.getRow(), husband.getCol()+2, 2);
					p.setPosition(husband.getRow(), husband.getCol()+2);
					if(parent!=null){
						parent.insertedChild();
					}
				}
			}else if(parent!=null&&listPersonal.indexOf(parent)>i){
				// พ่อแม่ยังไม่ได้วาง ย้ายไปวางหลังพ่อแม่
				listPersonal.remove(i);
				// After remove(i), the parent's index has dropped by one and p goes right after
				// it; i-- makes the loop recheck the entry now at slot i. The root at index 0
				// never moves, because i is at least 1 here.
				listPersonal.add(listPersonal.indexOf(parent)+1, p);
				i--;
			}
			
		}
	}
	
	/**
	 * The option screen triggers a full rebuild, settings only refreshes the title, and the
	 * confirm screen may close the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==ShowPersonal.return_select_option_personal){
			onStart();
		}else if(requestCode==ShowPersonal.return_setting){
			TextView title = (TextView) findViewById(R.id.screen_title);
			title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/thaisanslite.otf"));
			String title_text = getSharedPreferences("com.bass.MyFamily",Context.MODE_PRIVATE).getString("NAME_FAMILY", "");
			title.setText(title_text);
		}else if(requestCode == ShowPersonal.return_confirm){
			// A null result or any other request code leaves the screen unchanged.
			if(data!=null){
				Bundle extras = data.getExtras();
				if(extras.getBoolean("confirm", false)){
					finish();
				}
			}
		}
		
	}

}
