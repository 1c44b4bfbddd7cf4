/*
 * Backs an expandable list of missed-call contacts: each group row shows one MissedCallInfo with
 * contact photo, name, number and missed count, and its single child row shows detail text plus
 * call-back, message-back and delete actions. Both row builders query the device call log again
 * through findLastCallState on every bind and write the fresh count and time back into the shared
 * MissedCallInfo, so what is displayed comes from the call log rather than from the values the
 * list was built with. The item list is the adapter's own copy; a delete reloads it from
 * MyDBHandler and then notifies the adapter held in AutoReplyMissedCallData.
 */
package com.evtetec.callasure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MissedCallDataExpandableArrayAdapter extends BaseExpandableListAdapter {


	/**
	 * Backing list of groups, indexed directly by group position; it is cleared and refilled in
	 * place rather than replaced, so the reference the listeners use stays fixed.
	 */
	private ArrayList<MissedCallInfo> allMissedCallDataItemList=null;
	Context ctx;
	MyDBHandler dbHandler;
	SharedPreferences userInfo;


	/**
	 * Copies the given items into the adapter's own list, so later clear and addAll calls here do
	 * not change the caller's list.
	 */
	public MissedCallDataExpandableArrayAdapter(Context ctx, ArrayList<MissedCallInfo> missedCallInfoList) {
		this.ctx = ctx;
		dbHandler=new MyDBHandler(ctx, 2);
		if(allMissedCallDataItemList==null)
			allMissedCallDataItemList=new ArrayList<MissedCallInfo>();
		allMissedCallDataItemList.addAll(missedCallInfoList);
		userInfo=ctx.getSharedPreferences("callasureinfo", Context.MODE_PRIVATE);

	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Each group has exactly one child (see getChildrenCount), so the child is the group's own
		// item and childPosition is ignored.
		return allMissedCallDataItemList.get(groupPosition) ;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final MissedCallInfo missedCallInfo=(MissedCallInfo)getChild(groupPosition, childPosition);

		ChildViewHolder childViewHolder;
		// Listeners are attached only when a row is newly inflated; they read their item from the
		// clicked view's tag, which is set again below on every bind, so a recycled row acts on
		// the item it currently shows.
		if(convertView==null){
			childViewHolder=new ChildViewHolder();
			convertView= LayoutInflater.from(ctx).inflate(R.layout.missedcallinfoitemview2, null);
			childViewHolder.missedCallDesc = (TextView)convertView.findViewById(R.id.missedCallDesc);
			childViewHolder.missedCallDesc1 = (TextView)convertView.findViewById(R.id.missedCallDesc1);
			childViewHolder.missedCallDesc2 = (TextView)convertView.findViewById(R.id.missedCallDesc2);
			childViewHolder.missedCallCallBack = (TextView)convertView.findViewById(R.id.missedCallCallBack);
			childViewHolder.missedCallMsgBack = (TextView)convertView.findViewById(R.id.missedCallMsgBack);
			childViewHolder.missedCallDelete=(TextView)convertView.findViewById(R.id.missedCallDelete);
			
			convertView.setTag(childViewHolder);
			childViewHolder.missedCallDelete.setTag(missedCallInfo);
			childViewHolder.missedCallMsgBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MissedCallInfo missedCallDataInfo=(MissedCallInfo)v.getTag();
					Intent msgIntent=new Intent(Intent.ACTION_SENDTO);
					// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
					// number without sending anything itself.
					msgIntent.setData(Uri.parse("smsto:" + missedCallDataInfo.getMissedCallContactNo()));
					ctx.startActivity(msgIntent);
				}
			});
			
			
			childViewHolder.missedCallCallBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MissedCallInfo missedCallDataInfo=(MissedCallInfo)v.getTag();
					Intent callIntent=new Intent(Intent.ACTION_CALL);
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// needs the call-phone permission at run time.
					callIntent.setData(Uri.parse("tel:" + missedCallDataInfo.getMissedCallContactNo()));
					ctx.startActivity(callIntent);
				}
			});

			
			childViewHolder.missedCallDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MissedCallInfo missedCallDataInfo=(MissedCallInfo)v.getTag();
					// Removes all stored records for this number, then rebuilds the whole list
					// from the database rather than dropping one entry, so positions match the
					// stored data before the change is announced.
					dbHandler.deleteMissedCallDataByContactNo(missedCallDataInfo.getMissedCallContactNo());
					allMissedCallDataItemList.clear();
					if(dbHandler.getAllMissedCallItems()!=null)
						allMissedCallDataItemList.addAll(dbHandler.getAllMissedCallItems());
					// The refresh goes through the adapter stored in AutoReplyMissedCallData's
					// static field, not through this instance directly.
					AutoReplyMissedCallData.missedCallDataArrayAdapter.notifyDataSetChanged();
				}
			});

		}else{
			childViewHolder= (ChildViewHolder) convertView.getTag();
		}
		// Tags are set on every bind, new or recycled, because the listeners attached at inflation
		// take their item from here.
		childViewHolder.missedCallDelete.setTag(missedCallInfo);
		childViewHolder.missedCallCallBack.setTag(missedCallInfo);
		childViewHolder.missedCallMsgBack.setTag(missedCallInfo);
		
		
		// Recounts from the call log each time the row is drawn; the count and latest time replace
		// those in the shared item, which the group row also reads and writes. With no missed
		// calls in the window the returned time is null, which is why the formatted date is only
		// requested when the count is above zero.
		MissedCallInfo localMissedCallInfo=findLastCallState(missedCallInfo.getMissedCallContactNo());
		if(localMissedCallInfo.getMissedCallNos()>0){
			missedCallInfo.setMissedCallNos(localMissedCallInfo.getMissedCallNos());}else{
				missedCallInfo.setMissedCallNos(0);
			}
		missedCallInfo.setMissedCallDateTime(localMissedCallInfo.getMissedCallDateTime());
		String missedCallDesc="";
		if (missedCallInfo.getMissedCallNos()==0)
			missedCallDesc="No Calls Missed.";
		else
			missedCallDesc="Last Call Missed on "+missedCallInfo.getMissedCallDateTimeFormatted()+".";
		childViewHolder.missedCallDesc.setText(missedCallDesc);
		
		if(missedCallInfo.getMissedCallNos()>0){
			// Singular only for exactly one: 1 gives "1 Call Missed.", 3 gives "3 Calls Missed.".
			String s=missedCallInfo.getMissedCallNos()==1?" Call ":" Calls ";
			childViewHolder.missedCallDesc1.setText( missedCallInfo.getMissedCallNos()+
				s+"Missed." );
	        }else{
	        	childViewHolder.missedCallDesc1.setText("Wow, Zero Calls Missed.");
	        }
		
		// A null auto-reply time means none is recorded for this item.
		if(missedCallInfo.getMissedCallAutoReplyMsgDateTime()==null)
			
				childViewHolder.missedCallDesc2.setText("No Auto Reply sent recently.");
		else
				childViewHolder.missedCallDesc2.setText("Last Auto Reply sent at "+missedCallInfo.getMissedCallAutoReplyMsgDateTime()
				+".");
		Log.d("Missed Call No info ", missedCallInfo.getMissedCallContactName()+" "+missedCallInfo.getMissedCallContactNo());
		//If the autoreply is sent successfully

		if(missedCallInfo.getMissedCallAutoReplySMSStatus()==-1)
		childViewHolder.missedCallDesc2.setTextColor(Color.GREEN);
		else
			childViewHolder.missedCallDesc2.setTextColor(Color.RED);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One detail row per group.
		return 1;
	}

	@Override
	public MissedCallInfo getGroup(int groupPosition) {

		return allMissedCallDataItemList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return allMissedCallDataItemList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	/**
	 * Neither this nor addAllGroup notifies observers, so the list view only shows the change
	 * after notifyDataSetChanged is called.
	 */
	public void removeAllGroup(){
		allMissedCallDataItemList.clear();
	}
	
	public int getListSize(){
		return allMissedCallDataItemList.size();
	}
	
	public void addAllGroup(ArrayList<MissedCallInfo> latestList){
		allMissedCallDataItemList.addAll(latestList);
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		final MissedCallInfo missedCallInfo=getGroup(groupPosition);
		ViewHolder viewHolder;
		if (convertView==null){
			viewHolder=new ViewHolder();
			convertView= LayoutInflater.from(ctx).inflate(R.layout.missedcallinfoitemview1, null);
			viewHolder.missedCallContactName=(TextView)convertView.findViewById(R.id.missedCallContactName);
			viewHolder.missedCallContactNo=(TextView)convertView.findViewById(R.id.missedCallContactNo);
			viewHolder.missedCallNos=(TextView)convertView.findViewById(R.id.missedCallNos);
			viewHolder.missedCallDesc=(TextView)convertView.findViewById(R.id.missedCallDesc);
			viewHolder.missedCallContactImg=(ImageView)convertView.findViewById(R.id.missedCallContactImg);
			viewHolder.missedCallExpand=(TextView)convertView.findViewById(R.id.missedCallExpand);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.missedCallContactName.setText(missedCallInfo.getMissedCallContactName());
		viewHolder.missedCallContactNo.setText(missedCallInfo.getMissedCallContactNo());
		// Resolves the number to a contact through the PhoneLookup filter URI; the number is
		// URI-encoded so characters such as + or # stay part of the path segment.
		Uri uri=Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(missedCallInfo.getMissedCallContactNo()));
		Cursor cursor=this.ctx.getContentResolver().query(uri,new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID}, null, null, null);
		// Icon choice: no matching contact gives ic_action_user, a contact without a photo gives
		// ic_action_user_blue, and a photo that fails to decode also falls back to ic_action_user.
		if(cursor.moveToFirst())
		{
			String contactId=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			Uri my_contact_Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contactId);
			InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(this.ctx.getContentResolver(),my_contact_Uri);
			
			if(photo_stream != null)
			{
				Bitmap my_btmp=BitmapFactory.decodeStream(new BufferedInputStream(photo_stream)); 
				try {
					// The stream is closed once decoded; a close failure is only logged and the
					// decoded bitmap is still used.
					photo_stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(my_btmp!=null)
					viewHolder.missedCallContactImg.setImageBitmap(my_btmp);
				else
				viewHolder.missedCallContactImg.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.ic_action_user));
			}
			else
			{
				viewHolder.missedCallContactImg.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.ic_action_user_blue));
			}
		}
		else
			viewHolder.missedCallContactImg.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.ic_action_user));
		// Closed on every path, whether or not a contact matched.
		cursor.close();
		
		
		
		// Same call-log recount as in getChildView; the group row can be drawn while collapsed,
		// without its child, so it must refresh the item too.
		MissedCallInfo localMissedCallInfo=findLastCallState(missedCallInfo.getMissedCallContactNo());
	
		if(localMissedCallInfo.getMissedCallNos()>0){
		missedCallInfo.setMissedCallNos(localMissedCallInfo.getMissedCallNos());}else{
			missedCallInfo.setMissedCallNos(0);
		}
		missedCallInfo.setMissedCallDateTime(localMissedCallInfo.getMissedCallDateTime());
		String missedCallDesc="";
		if (missedCallInfo.getMissedCallNos()==0)
			missedCallDesc="No Calls Missed.";
		else
			missedCallDesc="Last Call Missed on "+missedCallInfo.getMissedCallDateTimeFormatted();
		viewHolder.missedCallDesc.setText(missedCallDesc);
		// A count of zero leaves the badge empty instead of showing "(0)"; a count of 4 shows as
		// "(4)".
		if(missedCallInfo.getMissedCallNos()>0)
			viewHolder.missedCallNos.setText("("+missedCallInfo.getMissedCallNos()+")");
		else
			viewHolder.missedCallNos.setText("");
		
							
		return  convertView;
	}
	
	private String formatData(int input){
		return input>9?""+input:"0"+input;
	}
	
	
	
	/**
	 * Scans the call log and counts missed calls from numbers matching inNumber within the last N
	 * days, N being the callAssureMissedCallDuration preference. Returns a new MissedCallInfo
	 * whose name, number and time come from the newest matching missed call, or stay null when
	 * there is none, and whose count is the total found.
	 */
	private MissedCallInfo findLastCallState(String inNumber)
	{
		
		MissedCallInfo localMCInfo=new MissedCallInfo();
		// DEFAULT_SORT_ORDER is newest first; the break below depends on it, since after the first
		// matching missed call that is too old every remaining row is older still.
		Cursor c = this.ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null,null, CallLog.Calls.DEFAULT_SORT_ORDER); 
		int totalMissedCall=0;
		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this.ctx);
		/**
		 * Number of days to be consider for missed calls
		 */
		int callAssureMissedCallDuration=Integer.parseInt(sharedPreferences.getString("callAssureMissedCallDuration", "7"));
	
		while (c.moveToNext()) 
		{ 
			int _ID = c.getColumnIndex(CallLog.Calls._ID);
			int _NUMBER = c.getColumnIndex(CallLog.Calls.NUMBER);
			int _DATE = c.getColumnIndex(CallLog.Calls.DATE);
			int _DURATION = c.getColumnIndex(CallLog.Calls.DURATION);
			int _CALLTYPE = c.getColumnIndex(CallLog.Calls.TYPE);
			int _NAME = c.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int _NUMBERTYPE = c.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
			int _NEW = c.getColumnIndex(CallLog.Calls.NEW);
			
			String id = c.getString(_ID);
			String number = c.getString(_NUMBER);
			String date = c.getString(_DATE);
			String duration = c.getString(_DURATION);
			String callType = c.getString(_CALLTYPE);
			String name= c.getString(_NAME);
			String numberType=c.getString(_NUMBERTYPE);
			String newType=c.getString(_NEW);
			
			// PhoneNumberUtils.compare matches numbers loosely rather than as exact strings, so
			// differently formatted versions of one number can count together.
			if(PhoneNumberUtils.compare(inNumber, number))
			{
				
				
				if(Integer.parseInt(callType) == CallLog.Calls.MISSED_TYPE)
				{
					Calendar cal=new GregorianCalendar();
					// Cutoff example: with 7 days the window is 7*24*60*60*1000 = 604,800,000 ms;
					// a matching missed call dated at or before now minus that ends the scan
					// without being counted.
					if (cal.getTimeInMillis()-(callAssureMissedCallDuration*24*60*60*1000L)>= Long.parseLong(date)){
						cal.setTimeInMillis(Long.parseLong(date));
						Date creationDate = cal.getTime();
						SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MMM-dd HH:mm");
						date = date_format.format(creationDate);
						Log.d("Exiting Call Log Check MissedCallAdapter", "Date is " + date);
						break;}else{
							cal.setTimeInMillis(Long.parseLong(date));
							Date creationDate = cal.getTime();
							SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MMM-dd HH:mm");
							date = date_format.format(creationDate);
							//keep the details of the most recent missed call
							
							if (totalMissedCall==0){
								localMCInfo.setMissedCallContactName(name);
								localMCInfo.setMissedCallContactNo(number);
								localMCInfo.setMissedCallDateTime(date);
							}
							// Incremented after the zero check so only the first, newest match
							// fills name and time; three in-window missed calls give the newest
							// one's details and a count of 3.
							totalMissedCall++;
						}
						
				
					}
				
					
			}
			
			if(_CALLTYPE == (CallLog.Calls.MISSED_TYPE)) 

				Log.d("Call Type", "It was missed Call from " + number);
			
		}
		
		// Set even when zero, which the row builders use to choose the "No Calls Missed." text.
		localMCInfo.setMissedCallNos(totalMissedCall);
		c.close();
		return localMCInfo;
	}


	/**
	 * Caches the group row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		TextView missedCallContactName;
		TextView missedCallContactNo;
		TextView missedCallDesc;
		TextView missedCallExpand;
		TextView missedCallNos;
		ImageView missedCallContactImg;
	}
	
	/**
	 * Same caching for the detail row, including the three action views whose tags carry the item.
	 */
	private static class ChildViewHolder{
		TextView missedCallDesc;
		TextView missedCallDesc1;
		TextView missedCallDesc2;
		TextView missedCallCallBack;
		TextView missedCallMsgBack;
		TextView missedCallDelete;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, and the list is cleared and refilled on delete, so an id does not
		// stay tied to one item.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Detail rows are not selectable; their actions are handled by the text views' own click
		// listeners.
		return false;
	}

}
