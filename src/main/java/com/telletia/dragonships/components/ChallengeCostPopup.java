/*
 * A dialog listing entry-fee options, one row per TourTableHeaderData, each with a radio-style
 * toggle and a coin icon; Submit asks the API to find a match for the chosen row's table category
 * with the given buddy. Every size is derived from a dialog that is 70% of screen height and 40%
 * of screen width; the constructor computes these before its own onCreate builds the views. A row
 * click stores its position in selectedRowPos and refreshes the adapter, so getView re-checks only
 * that row. onStop recycles the background bitmap and disposes the drawables made for the rows.
 */
package com.telletia.dragonships.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telletia.dragonships.Data.TourTableHeaderData;
import com.telletia.dragonships.activitys.ApplicationActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.facebook.android.R;

import java.util.ArrayList;

public class ChallengeCostPopup extends Dialog
	{
		/**
		 *	Diff Entry Fee Options Per Different Category - Popup 
		 */
		
		private ArrayList<DisposableStateListDrawable> stateListObjects = new ArrayList<DisposableStateListDrawable>();
		
		/**
		 * Loaded in the constructor and set as the root's background; recycled and set to null in
		 * onStop.
		 */
		private Bitmap popupBg;
		
		private ListView list;
		
		/**
		 * -1 means no row is chosen, and Submit ignores clicks until a row click sets it.
		 */
		private int selectedRowPos= -1,dialogHeight,dialogWidth;
		
		private ApplicationActivity context;
		
		/**
		 * Row index doubles as list position, adapter item id and selectedRowPos.
		 */
		private TourTableHeaderData[] popupListData;
		
		/**
		 * Passed unchanged to findMatch together with the chosen row's table category.
		 */
		private String buddyId;
		
		private View popupRoot;
		
		ItemAdapter itemAdapter;
		
		
		public ChallengeCostPopup(Context context, TourTableHeaderData[] challengeData, String buddyId)
			{
				super(context,R.style.CustomDialog);
				
				// The cast requires the context to be an ApplicationActivity; it is used for
				// setGameLoading after Submit.
				this.context = (ApplicationActivity)context;
	        	
	        	this.popupListData = challengeData;
	        	
	        	this.buddyId = buddyId; 
	        	
	        	BmpResourceManager bmp = BmpResourceManager.getInstance();
	        	
	        	int screenHeight = bmp.getScreenHeight(),screeWidth = bmp.getScreenWidth();
		        
		        // E.g. a 720 x 1280 screen gives a 504 x 512 px dialog.
		        this.dialogHeight = (int)(screenHeight * 0.7);
		        
		        this.dialogWidth = (int)(screeWidth * 0.4);
		        
		        this.popupBg = bmp.getResBitmap("challenge_popup", false);
		        
		        // This private no-argument onCreate is not the Dialog onCreate(Bundle) callback,
		        // so it runs only from this call, after the sizes above are set.
		        onCreate();
			}
		
		
		private void onCreate()
			{
		        setContentView(com.telletia.infra.R.layout.challenge_popup_layout);
		        
		        // Forces the window to the computed size regardless of the layout file's own
		        // dimensions.
		        getWindow().setLayout(dialogWidth, dialogHeight);
		        
		        TextView txt = (TextView) findViewById(R.id.Title);
		        
				txt.setText(AppManager.getInstance().getDB().getTranslation("SELECT_PREFERRED_CHALLENGE_TEXT"));
		        
				// Title text is 5% of dialog height in pixels, e.g. 504 gives 25 px.
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(dialogHeight * 0.05));
				
				// 1.8% of dialog height, e.g. 504 gives 9 px, used for the root padding and the
				// gap under the list.
				int padding = (int)(dialogHeight * 0.018);
				
		        popupRoot = (View)findViewById(com.telletia.infra.R.id.PopupLayout);
		        
		        popupRoot.setBackgroundDrawable(new BitmapDrawable(popupBg));
		        
		        popupRoot.setPadding(padding,padding,padding,padding);
		        
		        itemAdapter = new ItemAdapter(context);
		        
		        list = (ListView) findViewById(com.telletia.infra.R.id.CostList);
		        
		        // The params are changed in place before the dialog is first laid out, so no
		        // setLayoutParams call is made.
		        ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
		        
		        listParams.bottomMargin = padding;
		        
		        // E.g. 504 gives 65 px, with a floor of 20 px; width is twice the height, 130 px.
		        int btnHeight = (int)(dialogHeight * 0.13);
		        
		        btnHeight = btnHeight < 20 ? 20 : btnHeight;
		        
		        int btnWidth = btnHeight * 2;
		        
		        Button selectBtn = (Button) findViewById(com.telletia.infra.R.id.AcceptBtn);
		        
		        Button cancelBtn = (Button) findViewById(com.telletia.infra.R.id.CancelBtn);
		        
		        selectBtn.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
																				"default_btn_small_normal",
																				"default_btn_small_clicked",
																				true));
		        
		        cancelBtn.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
																				"default_btn_small_normal",
																				"default_btn_small_clicked",
																				true));
		        
		        int margin = (int)(dialogHeight * 0.03);
		        
		        LinearLayout.LayoutParams selectBtnParams = new LinearLayout.LayoutParams(btnWidth,btnHeight);
		        
		        // Right and bottom margins separate Submit from Cancel and from the dialog's lower
		        // edge.
		        selectBtnParams.setMargins(0, 0, margin, margin);
		        
		        selectBtn.setLayoutParams(selectBtnParams);
		        
		        // Button text is 40% of button height, e.g. 65 gives 26 px.
		        selectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(btnHeight * 0.40));
		        
		        selectBtn.setMinWidth((int)(dialogWidth * 0.30));
		        
		        selectBtn.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_SUBMIT"));
		        
		        selectBtn.setOnClickListener(new View.OnClickListener() 
			        									{
															@Override
															public void onClick(View v) 
																{
																	// Only with a row chosen does it request the match,
																	// switch the activity to its loading state and close
																	// the dialog.
																	if (selectedRowPos != -1)																		
																		{
																			AppManager.getInstance().getApi().findMatch(popupListData[selectedRowPos].tableCategory, buddyId);
																		
																			context.setGameLoading(true);
																		
																			dismiss();
																		}
																}
														});
		        
		        LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(btnWidth,btnHeight);
		        
		        cancelBtnParams.bottomMargin = margin;
		        
		        cancelBtn.setLayoutParams(cancelBtnParams);
		        
		        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(btnHeight * 0.40));
		        
		        cancelBtn.setMinWidth((int)(dialogWidth * 0.30));
		        
		        cancelBtn.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_CANCEL"));
		        
		        cancelBtn.setOnClickListener(new View.OnClickListener()
																{
																	@Override
																	public void onClick(View v) 
																		{
																			dismiss();
																		}
																});
	
		        list.setAdapter(itemAdapter);
		    }
		
		
		/**
		 * Holds the row position captured when the row was bound; a click makes that row the
		 * single selection and redraws the list so every visible toggle is reset.
		 */
		public class ItemClick implements View.OnClickListener
	  		{
	  			private int position;
	  			
	  			public ItemClick(int position) 
					{
						this.position = position;
					}
	  			
				@Override
				public void onClick(View v) 
					{
						selectedRowPos = position;
						
						itemAdapter.notifyDataSetChanged();
					}
	  		}	
		
		
		/**
		 * Binds popupListData rows to inflated item views, sizing rows from the dialog height.
		 */
		public class ItemAdapter extends BaseAdapter
			{
				private LayoutInflater mInflater; 
				
				private int itemsHeight, itemPadding;
				
				public ItemAdapter(Context context) 
					{
						mInflater = LayoutInflater.from(context);
						
						// Rows are 10% of dialog height with 2% padding, e.g. 504 gives 50 px and
						// 10 px.
						itemsHeight = (int)(dialogHeight * 0.10);
						
						itemPadding = (int)(dialogHeight * 0.02);
					}
	
				@Override
				public int getCount() 
					{
						return popupListData.length;
					}
				
				@Override
				public Object getItem(int position) 
					{
						return popupListData[position];
					}
				
				@Override
				public long getItemId(int position) 
					{
						return position;
					}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
					{
						// Returns an empty placeholder view when there is no data or the position
						// is past the end.
						if (popupListData == null || position >= popupListData.length)
							{
								return new View(context);
							}
						else
							{
								ItemViewHolder holder;
								
								// A recycled view is reused only if it carries a holder tag; the
								// sizing below therefore runs once per inflated view, not on every
								// bind.
								if (convertView == null || convertView.getTag() == null)
									{
										convertView = mInflater.inflate(com.telletia.infra.R.layout.challenge_popup_list_item, null);																	
									
										convertView.setPadding(0, itemPadding, 0, itemPadding);
										
										holder = new ItemViewHolder();
										
										holder.itemLayout = (LinearLayout)convertView.findViewById(com.telletia.infra.R.id.ItemLayout);

										holder.toggleBtn = (ToggleButton)convertView.findViewById(com.telletia.infra.R.id.ToggleBtn);
										
										LinearLayout.LayoutParams toggleBtnParams = new LinearLayout.LayoutParams(itemsHeight, itemsHeight);
										
										// Margins are 5% and 10% of dialog width, e.g. 512 gives
										// 25 px and 51 px.
										toggleBtnParams.leftMargin = (int)(dialogWidth * 0.05);
										
										toggleBtnParams.rightMargin = (int)(dialogWidth * 0.1);
										
										holder.toggleBtn.setLayoutParams(toggleBtnParams);
										
										holder.icon = (ImageView) convertView.findViewById(R.id.Icon);
										
										holder.icon.setImageBitmap(BmpResourceManager.getInstance().getResBitmap("coin_small",false));
										
										holder.icon.setLayoutParams(new LinearLayout.LayoutParams(itemsHeight, itemsHeight));
										
										holder.text = (TextView) convertView.findViewById(com.telletia.infra.R.id.Text);
										
										// Text is 85% of row height, e.g. 50 gives 42 px.
										holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(itemsHeight * 0.85));
										
										convertView.setTag(holder);
									}
								else 	
									{ 
										holder = (ItemViewHolder) convertView.getTag(); 
									}
								
								// Inserts at index position, shifting later entries right, and
								// get(position) below then returns this new drawable; one is added
								// on every bind, so the list grows with each redraw and onStop
								// disposes all of them.
								stateListObjects.add(position,new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.CHECKED,
																							  "radio_btn_default",
																							  "radio_btn_clicked",
																							  false));
								
								holder.toggleBtn.setBackgroundDrawable(stateListObjects.get(position));
								
								holder.itemLayout.setOnClickListener(new ItemClick(position));
								
								// Set on every bind because recycled views keep the checked state
								// of the row they last showed.
								if (selectedRowPos == position)
									{
										holder.toggleBtn.setChecked(true);
									}
								else
									{
										holder.toggleBtn.setChecked(false);
									}
								
								holder.text.setText(popupListData[position].entryFee);
								
								return convertView;
							}
					}
				
				
				/**
				 * Caches the looked-up child views in the row view's tag so recycled rows skip
				 * findViewById.
				 */
				class ItemViewHolder 
					{ 
						LinearLayout itemLayout;
						ToggleButton toggleBtn;
						TextView text;
						ImageView icon; 
					}
			}
		
		
		@Override
		protected void onStop()
			{
				super.onStop();
				
				// Hidden first so the root is not drawn with the bitmap that the next line
				// recycles.
				popupRoot.setVisibility(View.INVISIBLE);
				
				popupBg.recycle(); popupBg = null;
				
		        int length = stateListObjects.size();
		        
		        // Disposes every row drawable accumulated by getView before the list reference is
		        // dropped.
		        for (int i = 0; i < length; i ++)
		        	{
		        		stateListObjects.get(i).dispose();
		        	}
		        
		        stateListObjects = null;
			}
	}
