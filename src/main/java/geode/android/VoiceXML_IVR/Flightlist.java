package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ParseException;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import geode.android.FlightStatus_FREE.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Rows come from the static listContents JSON built by addJsonRow, grouped under header rows, and
 * the list loads more rows when scrolled to the end.
 */
public class Flightlist extends Activity {

	//For date == true, use date as separator
	//For airline code == false, use airline code as separator
	private static boolean date_AsSeparator = false;
	
	private JobListAdapter jobListAdapter;
	
	private static boolean isInitialized;
	private static int JOBID_IDX;
	private static int JOBTITLE_IDX;
	private static int CREATEDDATE_IDX;
	private static int JOBDETAIL_IDX;
	
	private ListView list;
	private EditText JobSearch;

	private Date lastDate;//the previous date processed by ParseJSONArray
	private String lastDateSubstitute;//the previous group processed by ParseJSONArraySubstitute
	private static String listContents = "{\"QUERY\":{\"COLUMNS\":[\"ANYID\",\"ANYTITLE\",\"CREATEGROUP\",\"ANYDETAIL\"],\"DATA\":[]},\"TOTALROWCOUNT\":\"0\"}";
	private static int numJsonRows = 0;
	private long TotalRowCount;
	private int totalRecordPerCall = 20;//adding more data to huge list --> limit to every 20 records
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.flightlist);

		if (Interpret.appType == 0)
			setTitle("View");

		JobSearch = (EditText)findViewById(R.id.JobSearch);
		JobSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		//Register a callback to be invoked when a hardware key is pressed in this view.
		JobSearch.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					// Enter reloads the list. Returning false still passes the key on to the next
					// receiver.
					jobListAdapter.initialize();
				}
				// If you've handled the event, return true. If you want to allow the event to be handled by the next receiver, return false.
				return false;
			}

		});
		
		/*
		 * You need only use (View.GONE): the view is invisible and does not take any space for layout purposes.
		 */
		JobSearch.setVisibility(View.GONE);

		jobListAdapter = new JobListAdapter();

		list = (ListView) findViewById(R.id.JobList);
		list.setAdapter(jobListAdapter);
		
		
		// Assign onScrollListener to the ListView
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
		    // Will be called on ListView state change
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {}

		    // Will repeatedly be called during scrolling to let know which items are visible
		    /*
	       	@Param view - The view whose scroll state is being reported.
			@Param firstVisibleItem - The index into the adapter of the first visible item.
			@Param visibleItemCount - The number of visible items
	       	@Param totalItemCount - The total number of items in the ListView
		     */
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		        // Need to know if there are more files to show and not reloading currently
		    	boolean isVisible;
 
		        // True when the last row is on screen. It fires on every scroll callback, and
		        // addMoreData's guard stops repeated loads.
		        if(firstVisibleItem + visibleItemCount >= totalItemCount) 
		        	isVisible = true;
		        else
		        	isVisible = false;
		        
		        if (isVisible) {
					jobListAdapter.addMoreData();
				}
		    }
		});
		
		list.setCacheColorHint(Color.parseColor("#3399DD"));
		
		//On item click of an arrival or departure, show the airport on a map.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view,int position, long id){
            	JobListRowData item = jobListAdapter.getItem(position);
            	// Header rows are skipped, and the map opens only when appType is 1.
            	if(!item.isHeader && Interpret.appType == 1){
            		String Title = item.jobTitle;
            		int start = JUtilities.strstrCase(Title, "Arrival", 0);
            		if(start < 0)
            			start = JUtilities.strstrCase(Title, "Departure", 0);
            		
            		if(start >= 0){
	            		String detail = item.jobDetail;
	            		
	            		// Takes the airport code from inside the parentheses in the detail text.
	            		// If it returns null, no map is opened.
	            		String AirportCode = JUtilities.Between(detail, "(", ")");
	            		
	            		if(AirportCode != null){
	            		
		            		// The 0,0 coordinates leave the geo URI's location to the q search
		            		// text.
		            		String uri = "geo:0,0?q=" + AirportCode + " Airport";
		            		Interpret.me.StartActivity_ACTION_VIEW(uri);
	            		}
            		}
            		else{
            			start = JUtilities.strstrCase(Title, "Flight Details", 0);
                		if(start >= 0){
                		}
            		}
            	}
            }
		});
	}




	/**
	 * Parses listContents and sets TotalRowCount before the caller's parse method reads it. On any
	 * failure it shows the error, finishes the activity and returns an empty array, so callers
	 * never get null.
	 */
	public JSONArray getJobs(int currentPage) {
		JSONArray jsonArray = null;
		try {
			
			String sResponse = listContents;
			
			JSONObject JResponse = new JSONObject(sResponse);
			// {"QUERY":{"COLUMNS":["ANYID","ANYTITLE","CREATEGROUP"],"DATA":[["0","wdfewf","asdasd"],...,["199","k2","April 10, 2013"]]},"TOTALROWCOUNT":"200"}
			JSONObject JQuery = JResponse.getJSONObject("QUERY");
			TotalRowCount = JResponse.getLong("TOTALROWCOUNT");

			JSONArray JQueryColumns = JQuery.getJSONArray("COLUMNS");//Get ARRAY of Strings such as "ANYID","ANYTITLE","CREATEGROUP"

			// The column indexes are static and resolved once per process. Later calls assume the
			// same column order, and a column name not listed keeps its index at 0.
			if(!isInitialized){
				int len = JQueryColumns.length();
				for(int i=0; i<len; i++){
					// Order of columns will change. Go through the COLUMNS and find (putting the IDX by) the IDs
					if(JQueryColumns.getString(i).equals("ANYID"))
						JOBID_IDX = i;
					else if(JQueryColumns.getString(i).equals("ANYTITLE"))
						JOBTITLE_IDX = i;
					else if(JQueryColumns.getString(i).equals("CREATEGROUP"))
						CREATEDDATE_IDX = i;
					else if(JQueryColumns.getString(i).equals("ANYDETAIL")){
						JOBDETAIL_IDX = i;
					}
				}
				isInitialized = true;
			}
			jsonArray = JQuery.getJSONArray("DATA");

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			Log.e(e.getClass().getName(), e.getMessage(), e);
			// finish() only schedules closing. The empty array still goes back to the caller.
			finish();
			jsonArray = new JSONArray();
		}
		return jsonArray;
	}

	
	public static void clearListContents(){
		numJsonRows = 0;
		// This must match the initial listContents value so that a cleared list parses the same as
		// a fresh one.
		listContents = "{\"QUERY\":{\"COLUMNS\":[\"ANYID\",\"ANYTITLE\",\"CREATEGROUP\",\"ANYDETAIL\"],\"DATA\":[]},\"TOTALROWCOUNT\":\"0\"}";
	}
	
	/**
	 * Appends one row and keeps listContents valid JSON after every call: it cuts at the last
	 * "]}", which ends DATA, adds the row with its texts quoted as JSON strings, then rewrites the
	 * closing and the count. After two calls DATA is [["1",..],["2",..]] and TOTALROWCOUNT is "2".
	 */
	public static void addJsonRow(String title, String group, String detail){
		
		numJsonRows++;
		
		// The result is not above zero when "]}" is absent, and then nothing is cut.
		int end = listContents.lastIndexOf("]}");
		if(end > 0){
			listContents = listContents.substring(0, end);// <- the end of JSON = ....END ({...}]}, TOTALROWCOUNT)
		}
		detail = JUtilities.XMLtoASCII(detail);
		// Row ids are 1-based and count from the last clearListContents call.
		String row = "[\"" + numJsonRows + "\"," + JSONObject.quote(title) + "," + JSONObject.quote(group) + "," + JSONObject.quote(detail) + "]";
		
		// The comma goes only before the second and later rows, so DATA never starts with one.
		if(numJsonRows > 1){
			listContents += ",";
		}
		listContents += row;
		
		// TOTALROWCOUNT always equals numJsonRows here, so getJobs reports how many rows have been
		// added.
		listContents += "]},\"TOTALROWCOUNT\":\"" + numJsonRows + "\"}";
	}
	
	
	
	
	
	
	void printStopsFromAsset() throws Exception {
		
		StringBuilder buf = new StringBuilder();

        InputStream json = getAssets().open("text/walmartJSON.txt");

        BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8")); 

        String str;



        while ((str = in.readLine()) != null) { 

            buf.append(str);

        }
        
        in.close();

        String jsonStr = buf.toString();
        
		JSONParser parser = new JSONParser(); 
		try {
			Object obj = parser.parse(jsonStr);
			JSONObject jsonObject = (JSONObject) obj;
			String name = (String) jsonObject.get("name"); 
			System.out.println(name); 
			String description = (String) jsonObject.get("description"); 
			System.out.println(description); 
			String accessible = (String) jsonObject.get("accessible"); 
			System.out.println(accessible); 
			String image = (String) jsonObject.get("image"); 
			System.out.println(image); 
			JSONArray stops = (JSONArray) jsonObject.get("stops");
			for(int i = 0; i<stops.length(); i++){
				JSONObject stopObj = (JSONObject)stops.get(i);
				String stop = (String) stopObj.get("name"); 
				System.out.println(stop); 
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}


	}
	
	
	
	class JobListAdapter extends BaseAdapter {
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
		private ArrayList mData;
		private TreeSet mSeparatorsSet;
		private LayoutInflater mInflater;
		/**
		 * Counts data rows only, compared against TotalRowCount.
		 */
		private int count = 0;
		private boolean isCleared = true;

		public JobListAdapter(){
			mData = new ArrayList();
			mSeparatorsSet = new TreeSet();
			mInflater = (LayoutInflater) Flightlist.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initialize();
		}
		
		/**
		 * Groups rows by calendar day: a header is added whenever a row's day differs from the
		 * previous row's day. Equal days that are not next to each other get separate headers.
		 * lastDate carries over between calls, so appended rows continue the last section.
		 */
		public void ParseJSONArray(JSONArray JQueryData){
			int len = JQueryData.length();
			
			TextView EmptyListView = (TextView)findViewById(R.id.EmptyJobList);
			if(TotalRowCount == 0)
				EmptyListView.setVisibility(View.VISIBLE);
			else
				EmptyListView.setVisibility(View.INVISIBLE);
			
			try{
				int i=0;
				JobListRowData aData;
				
				while(i < len){
					// Date(String) throws on text it cannot parse. The catch below then stops the
					// loop, keeps the rows already added, and sets TotalRowCount to 0, which
					// blocks addMoreData.
					Date tempDate = new Date(JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX));
					
					if(lastDate == null){//Add this date as a separator at this round and assign it to lastDate
						//Add the separator
						JobListRowData header = new JobListRowData();
						header.isHeader = true;
						header.jobCreationDate = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
						addSeparatorItem(header);
						
						//Add the item after the separator
						aData = new JobListRowData();
						aData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						aData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						aData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(aData);
						
						lastDate = new Date(JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX));
						
						
					}else if(lastDate.getDate() == tempDate.getDate() && 
							lastDate.getMonth() == tempDate.getMonth() && 
							lastDate.getYear() == tempDate.getYear()){
						//Same date => Adds item as regular rows (Same date section)
						aData = new JobListRowData();
						aData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						aData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						aData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(aData);
						
					}else{//Different date => new section : Add separator and item
						//Add the separator
						JobListRowData header = new JobListRowData();
						header.isHeader = true;
						header.jobCreationDate = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
						addSeparatorItem(header);
						lastDate = new Date(JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX));
						
						
						//Add the item after the separator
						aData = new JobListRowData();
						aData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						aData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						aData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(aData);
					}

					i++;
				}
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				Log.e(e.getClass().getName(), e.getMessage(), e);
				TotalRowCount = 0;
			}
		}
		
		/**
		 * Same as ParseJSONArray, but a new section starts whenever the CREATEGROUP string differs
		 * exactly from the previous row's.
		 */
		public void ParseJSONArraySubstitute(JSONArray JQueryData){
			int len = JQueryData.length();
			
			TextView EmptyListView = (TextView)findViewById(R.id.EmptyJobList);
			if(TotalRowCount == 0)
				EmptyListView.setVisibility(View.VISIBLE);
			else
				EmptyListView.setVisibility(View.INVISIBLE);
			
			try{
				int i=0;
				JobListRowData aData;
				
				while(i < len){
					String tempDateSubstitute = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
					
					if(lastDateSubstitute == null){//Add this group as a separator at this round and assign it to lastDateSubstitute
						//Add the separator
						JobListRowData header = new JobListRowData();
						header.isHeader = true;
						header.jobCreationDate = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
						addSeparatorItem(header);
						
						//Add the item after the separator
						aData = new JobListRowData();
						aData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						aData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						aData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(aData);
						
						lastDateSubstitute = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
						
						
					}else if(lastDateSubstitute.equals(tempDateSubstitute)){
						//Same group => Adds item as regular rows (Same section)
						aData = new JobListRowData();
						aData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						aData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						aData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(aData);
						
					}else{//Different group => new section : Add separator and item
						//Add the separator
						JobListRowData header = new JobListRowData();
						header.isHeader = true;
						header.jobCreationDate = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
						addSeparatorItem(header);
						lastDateSubstitute = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
						
						
						//Add the item after the separator
						aData = new JobListRowData();
						aData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						aData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						aData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(aData);
					}

					i++;
				}
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				Log.e(e.getClass().getName(), e.getMessage(), e);
				TotalRowCount = 0;
			}
		}

		//Reloads the whole list from the current list contents
		public void initialize() {
			isCleared = false;
			
			count = 0;
			
			// Reset so the first parsed row always opens a new section with a header.
			lastDate = null;//re-init the previous section for the parse methods
			lastDateSubstitute = null;
			//Clean up everything.
			mSeparatorsSet.clear();
			mData.clear();

			// getJobs must run before the parse, since the parse reads TotalRowCount to show or
			// hide the empty-list text.
			JSONArray JQueryData = getJobs(1);
			
			if(date_AsSeparator)
				ParseJSONArray(JQueryData);
			else
				ParseJSONArraySubstitute(JQueryData);
			
			// isCleared stays false while the reload runs, so scroll callbacks fired by
			// notifyDataSetChanged do not append rows in the middle of it.
			isCleared = true;
			
		}
		
		//Adding more data to the currently displayed list
		public void addMoreData() {
			// count holds data rows only, not headers. Once it reaches TotalRowCount, further
			// scrolling to the end loads nothing.
			if(jobListAdapter.count < TotalRowCount && isCleared){
				// Example: count 20 gives (20 + 20) / 20 + 1 = 3.
				JSONArray JQueryData = getJobs((jobListAdapter.count + totalRecordPerCall) / totalRecordPerCall + 1);
				ParseJSONArray(JQueryData);
			}
			
		}
		
		public void addItem(final JobListRowData item) {
			mData.add(item);
			count++;
			notifyDataSetChanged();
		}

		public void addSeparatorItem(final JobListRowData item) {
			mData.add(item);
			// save separator position
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// The value must stay below getViewTypeCount, because the ListView recycles views by
			// type.
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public JobListRowData getItem(int position) {
			return (JobListRowData) mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		//Separators are not clickable
		@Override
		public boolean isEnabled(int position) {
		       return !mSeparatorsSet.contains(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			int type = getItemViewType(position);

			// Inflate a new view if none available for reuse
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
					case TYPE_ITEM:
						convertView = mInflater.inflate(R.layout.flightlistitem, null);
						holder.text = (TextView) convertView.findViewById(R.id.JobTitle);
						holder.text2 = (TextView) convertView.findViewById(R.id.JobDetail);
						break;
					case TYPE_SEPARATOR:
						convertView = mInflater.inflate(R.layout.flightlistheader, null);
						holder.text = (TextView) convertView.findViewById(R.id.JobDate);
						break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// One place to populate all views given a row data.
			JobListRowData currentRow = (JobListRowData) mData.get(position);
			switch (type) {
				case TYPE_ITEM:
					holder.text.setText(currentRow.jobTitle);
					holder.text2.setText(currentRow.jobDetail);
					break;
				case TYPE_SEPARATOR:
					try{
						holder.text.setText(currentRow.jobCreationDate);
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						Log.e(e.getClass().getName(), e.getMessage(), e);
					}
					break;
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView text;
			TextView text2;
		}
	}
	
	/**
	 * Header rows use isHeader and jobCreationDate. Data rows use jobId, jobTitle and jobDetail.
	 */
	class JobListRowData {
		boolean isHeader;
		int jobId;
		String jobTitle;
		String jobCreationDate;
		String jobDetail;
	}
}
