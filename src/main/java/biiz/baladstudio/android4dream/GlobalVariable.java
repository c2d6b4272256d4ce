/*
 * Application-wide store that every screen reaches through getApplicationContext() or the static
 * getInstance(). It holds the server base address, one shared Volley request queue, a main-thread
 * Handler and plain fields that screens hand to one another. Most String[] values arrive as one
 * semicolon-separated string and are split on the way in, so readers index into the pieces, as
 * ImageViewActivity does with getTalk(). Nothing here validates or copies data: values live only
 * as long as the process, and getters return the stored reference itself. onCreate must have run
 * before getInstance(), getVolley() or applicationHandler give anything but null.
 */
package biiz.baladstudio.android4dream;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;

import biiz.baladstudio.android4dream.chat.NativeLoader;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

public class GlobalVariable extends Application {
	private String reqData;
	private String rcv;
	private RequestQueue rQueue;
	/**
	 * Like the other Boolean fields, this starts as null rather than false, so unboxing
	 * getBluetoothStatus() into a boolean before any set call throws NullPointerException.
	 */
	private Boolean bluetooth;
	/**
	 * Base path that screens extend with relative paths; ImageViewActivity appends images/<id>.jpg
	 * to it. There is no setter, so it only changes by editing this line.
	 */
	private String url = "http://app.example/chatx/";
	/**
	 * Each String[] field is null until its setter runs, then holds the pieces of the last string
	 * passed in; a later set replaces the whole array rather than merging.
	 */
	private String[] userdata;
	private String[] userchat;
	private String[] talk;
	private String[] bank;
	private String[] potensi;
	private String[] regis_data;
	private String[] payment;
	private String[] inquery;
	private String[] detail;
	private String[] invitation;
	private String[] group_info;
	/**
	 * The pd and gd strings are stored whole and unsplit, unlike the arrays above.
	 */
	private String pdListData1;
	private String pdListData2;
	private String pd_data_final;
	private String gd_data_final;
	private String gd_asign;
	private String[] reward;
	/**
	 * A strong reference, so the bitmap stays in memory until it is replaced or the process ends.
	 */
	private Bitmap bitmap;
	private String[] attach;
	private Boolean attachFile;
	private Boolean attachFileAudio;
	private Boolean startService;
	private Boolean startMessage;
	private String saldo;
	private String sms;
	private Boolean check;
	private String member;
	/**
	 * Assigned in onCreate; static so that code without a Context can reach the application
	 * object.
	 */
	private static GlobalVariable Instance;

	public String getGlobalURL() {
		return url;
	}
	
	/**
	 * Builds a new map of 136 entries on every call, so a caller that looks up often should keep
	 * the result. Keys are the literal tags below, mapped to drawable ids; any tag not listed
	 * here, for example #1f627, makes get() return null.
	 */
	public HashMap<String, Integer> getEmoticons(){
		HashMap<String, Integer> emoticons = new HashMap<String, Integer>();
		
		emoticons.put("#1f60a", R.drawable.ic_1f60a);
		emoticons.put("#1f60b", R.drawable.ic_1f60b);
		emoticons.put("#1f60c", R.drawable.ic_1f60c);
		emoticons.put("#1f60d", R.drawable.ic_1f60d);
		emoticons.put("#1f60e", R.drawable.ic_1f60e);
		emoticons.put("#1f60f", R.drawable.ic_1f60f);
		emoticons.put("#1f61a", R.drawable.ic_1f61a);
		emoticons.put("#1f61b", R.drawable.ic_1f61b);
		emoticons.put("#1f61c", R.drawable.ic_1f61c);
		emoticons.put("#1f61d", R.drawable.ic_1f61d);
		emoticons.put("#1f61e", R.drawable.ic_1f61e);
		emoticons.put("#1f61f", R.drawable.ic_1f61f);
		emoticons.put("#1f62a", R.drawable.ic_1f62a);
		emoticons.put("#1f62b", R.drawable.ic_1f62b);
		emoticons.put("#1f62c", R.drawable.ic_1f62c);
		emoticons.put("#1f62d", R.drawable.ic_1f62d);
		emoticons.put("#1f600", R.drawable.ic_1f600);
		emoticons.put("#1f601", R.drawable.ic_1f601);
		emoticons.put("#1f602", R.drawable.ic_1f602);
		emoticons.put("#1f603", R.drawable.ic_1f603);
		emoticons.put("#1f604", R.drawable.ic_1f604);
		emoticons.put("#1f605", R.drawable.ic_1f605);
		emoticons.put("#1f606", R.drawable.ic_1f606);
		emoticons.put("#1f607", R.drawable.ic_1f607);
		emoticons.put("#1f608", R.drawable.ic_1f608);
		emoticons.put("#1f609", R.drawable.ic_1f609);
		emoticons.put("#1f610", R.drawable.ic_1f610);
		emoticons.put("#1f611", R.drawable.ic_1f611);
		emoticons.put("#1f612", R.drawable.ic_1f612);
		emoticons.put("#1f613", R.drawable.ic_1f613);
		emoticons.put("#1f614", R.drawable.ic_1f614);
		emoticons.put("#1f615", R.drawable.ic_1f615);
		emoticons.put("#1f616", R.drawable.ic_1f616);
		emoticons.put("#1f617", R.drawable.ic_1f617);
		emoticons.put("#1f618", R.drawable.ic_1f618);
		emoticons.put("#1f619", R.drawable.ic_1f619);
		emoticons.put("#1f620", R.drawable.ic_1f620);
		emoticons.put("#1f621", R.drawable.ic_1f621);
		emoticons.put("#1f622", R.drawable.ic_1f622);
		emoticons.put("#1f623", R.drawable.ic_1f623);
		emoticons.put("#1f624", R.drawable.ic_1f624);
		emoticons.put("#1f625", R.drawable.ic_1f625);
		emoticons.put("#1f626", R.drawable.ic_1f626);
		emoticons.put("#1f628", R.drawable.ic_1f628);
		emoticons.put("#1f629", R.drawable.ic_1f629);
		emoticons.put("#1f630", R.drawable.ic_1f630);
		emoticons.put("#1f631", R.drawable.ic_1f631);
		emoticons.put("#1f632", R.drawable.ic_1f632);
		emoticons.put("#1f634", R.drawable.ic_1f634);
		emoticons.put("#1f636", R.drawable.ic_1f636);
		emoticons.put("#1f637", R.drawable.ic_1f637);
		emoticons.put("#1f638", R.drawable.ic_1f638);
		emoticons.put("#1f639", R.drawable.ic_1f639);
		emoticons.put("#1f640", R.drawable.ic_1f640);
		emoticons.put("#1f642", R.drawable.ic_1f642);
		emoticons.put("#1f644", R.drawable.ic_1f644);
		emoticons.put("#1f651", R.drawable.ic_1f651);
		emoticons.put("#1f652", R.drawable.ic_1f652);
		emoticons.put("#1f653", R.drawable.ic_1f653);
		emoticons.put("#1f654", R.drawable.ic_1f654);
		emoticons.put("#1f655", R.drawable.ic_1f655);
		emoticons.put("#1f656", R.drawable.ic_1f656);
		emoticons.put("#1f657", R.drawable.ic_1f657);
		emoticons.put("#1f658", R.drawable.ic_1f658);
		emoticons.put("#1f659", R.drawable.ic_1f659);
		emoticons.put("#1f660", R.drawable.ic_1f660);
		emoticons.put("#1f661", R.drawable.ic_1f661);
		emoticons.put("#1f662", R.drawable.ic_1f662);
		emoticons.put("#1f663", R.drawable.ic_1f663);
		emoticons.put("#1f664", R.drawable.ic_1f664);
		emoticons.put("#1f665", R.drawable.ic_1f665);
		emoticons.put("#1f666", R.drawable.ic_1f666);
		emoticons.put("#1f667", R.drawable.ic_1f667);
		emoticons.put("#1f668", R.drawable.ic_1f668);
		emoticons.put("#1f669", R.drawable.ic_1f669);
		emoticons.put("#1f670", R.drawable.ic_1f670);
		emoticons.put("#1f671", R.drawable.ic_1f671);
		emoticons.put("#1f672", R.drawable.ic_1f672);
		emoticons.put("#1f673", R.drawable.ic_1f673);
		emoticons.put("#1f674", R.drawable.ic_1f674);
		
		// These keys mix digits and letters and are compared as plain strings, so case and the
		// leading # must match exactly.
		emoticons.put("#2f3ag", R.drawable.ic_2f3ag);
		emoticons.put("#2f3ah", R.drawable.ic_2f3ah);
		emoticons.put("#2f3ai", R.drawable.ic_2f3ai);
		emoticons.put("#2f3aj", R.drawable.ic_2f3aj);
		emoticons.put("#2f3ak", R.drawable.ic_2f3ak);
		emoticons.put("#2f3al", R.drawable.ic_2f3al);
		emoticons.put("#2f3am", R.drawable.ic_2f3am);
		emoticons.put("#2f3an", R.drawable.ic_2f3an);
		emoticons.put("#2f33b", R.drawable.ic_2f33b);
		emoticons.put("#2f33d", R.drawable.ic_2f33d);
		emoticons.put("#2f34a", R.drawable.ic_2f34a);
		emoticons.put("#2f34b", R.drawable.ic_2f34b);
		emoticons.put("#2f34c", R.drawable.ic_2f34c);
		emoticons.put("#2f34d", R.drawable.ic_2f34d);
		emoticons.put("#2f34e", R.drawable.ic_2f34e);
		emoticons.put("#2f34f", R.drawable.ic_2f34f);
		emoticons.put("#2f34g", R.drawable.ic_2f34g);
		emoticons.put("#2f34h", R.drawable.ic_2f34h);
		emoticons.put("#2f34i", R.drawable.ic_2f34i);
		emoticons.put("#2f34j", R.drawable.ic_2f34j);
		emoticons.put("#2f34k", R.drawable.ic_2f34k);
		emoticons.put("#2f34l", R.drawable.ic_2f34l);
		emoticons.put("#2f34m", R.drawable.ic_2f34m);
		emoticons.put("#2f34n", R.drawable.ic_2f34n);
		emoticons.put("#2f350", R.drawable.ic_2f350);
		emoticons.put("#2f351", R.drawable.ic_2f351);
		emoticons.put("#2f352", R.drawable.ic_2f352);
		emoticons.put("#2f353", R.drawable.ic_2f353);
		emoticons.put("#2f354", R.drawable.ic_2f354);
		emoticons.put("#2f355", R.drawable.ic_2f355);
		emoticons.put("#2f356", R.drawable.ic_2f356);
		emoticons.put("#2f357", R.drawable.ic_2f357);
		emoticons.put("#2f358", R.drawable.ic_2f358);
		emoticons.put("#2f359", R.drawable.ic_2f359);
		emoticons.put("#2f360", R.drawable.ic_2f360);
		emoticons.put("#2f361", R.drawable.ic_2f361);
		emoticons.put("#2f362", R.drawable.ic_2f362);
		emoticons.put("#2f363", R.drawable.ic_2f363);
		emoticons.put("#2f364", R.drawable.ic_2f364);
		emoticons.put("#2f365", R.drawable.ic_2f365);
		emoticons.put("#2f366", R.drawable.ic_2f366);
		emoticons.put("#2f367", R.drawable.ic_2f367);
		emoticons.put("#2f368", R.drawable.ic_2f368);
		emoticons.put("#2f369", R.drawable.ic_2f369);
		emoticons.put("#2f370", R.drawable.ic_2f370);
		emoticons.put("#2f371", R.drawable.ic_2f371);
		emoticons.put("#2f372", R.drawable.ic_2f372);
		emoticons.put("#2f373", R.drawable.ic_2f373);
		emoticons.put("#2f374", R.drawable.ic_2f374);
		emoticons.put("#2f375", R.drawable.ic_2f375);
		emoticons.put("#2f376", R.drawable.ic_2f376);
		emoticons.put("#2f377", R.drawable.ic_2f377);
		emoticons.put("#2f378", R.drawable.ic_2f378);
		emoticons.put("#2f379", R.drawable.ic_2f379);
		emoticons.put("#2f380", R.drawable.ic_2f380);
		emoticons.put("#2f381", R.drawable.ic_2f381);

		return emoticons;
	}

	public String getReqData() {
		return this.reqData;
	}

	public void setReqData(String data) {
		this.reqData = data;
	}
	
	public String getRcvStruk() {
		return this.rcv;
	}

	public void setRcvStruk(String data) {
		this.rcv = data;
	}
	
	public Boolean getBluetoothStatus() {
		return this.bluetooth;
	}

	public void setBluetoothStatus(Boolean data) {
		this.bluetooth = data;
	}

	public String[] getUserData() {
		return this.userdata;
	}

	/**
	 * split(";") drops trailing empty pieces: "42;Ann;;" becomes {"42","Ann"}, while an empty
	 * middle piece is kept, so "42;;Ann" gives three elements. A null argument throws
	 * NullPointerException and leaves the field unchanged. Every splitting setter below behaves
	 * the same way.
	 */
	public void setUserData(String data) {
		this.userdata = data.split(";");
	}
	
	public String[] getUserChat() {
		return this.userchat;
	}
	
	public void setUserChat(String data) {
		this.userchat = data.split(";");
	}
	
	public String[] getTalk() {
		return this.talk;
	}
	
	public void setTalk(String data) {
		// ImageViewActivity reads this array and expects index 0 to be an id or "-", with index 1
		// present when it is "-".
		this.talk = data.split(";");
	}
	
	public String[] getDataBank() {
		return this.bank;
	}
	
	public void setDataBank(String data) {
		this.bank = data.split(";");
	}
	
	public String[] getUserPotention() {
		return this.potensi;
	}
	
	public void setUserPotention(String data) {
		this.potensi = data.split(";");
	}
	
	public String[] getUserReward() {
		return this.reward;
	}
	
	public void setUserReward(String data) {
		this.reward = data.split(";");
	}
	
	public String[] getRegisdata() {
		return this.regis_data;
	}
	
	public void setRegisdata(String data) {
		this.regis_data = data.split(";");
	}
	
	public String[] getUserPayment() {
		return this.payment;
	}
	
	public void setUserPayment(String data) {
		this.payment = data.split(";");
	}
	
	public String[] getInqueryData() {
		return this.inquery;
	}
	
	public void setInqueryData(String data) {
		this.inquery = data.split(";");
	}
	
	public String[] getOrderDetail() {
		return this.detail;
	}
	
	public void setOrderDetail(String data) {
		this.detail = data.split(";");
	}
	
	public String[] getInvitation() {
		return this.invitation;
	}
	
	public void setInvitation(String data) {
		this.invitation = data.split(";");
	}
	
	public String[] getGroupInfo() {
		return this.group_info;
	}
	
	public void setGroupInfo(String data) {
		this.group_info = data.split(";");
	}
	
	public String getPdListData1() {
		return this.pdListData1;
	}
	
	public void setPdListData1(String data) {
		this.pdListData1 = data;
	}
	
	public String getPdListData2() {
		return this.pdListData2;
	}
	
	public void setPdListData2(String data) {
		this.pdListData2 = data;
	}
	
	public String getPdListDataFinal() {
		return this.pd_data_final;
	}
	
	public void setPdListDataFinal(String data) {
		this.pd_data_final = data;
	}
	
	public String getGdListDataFinal() {
		return this.gd_data_final;
	}
	
	public void setGdListDataFinal(String data) {
		this.gd_data_final = data;
	}
	
	public String getGdAsign() {
		return this.gd_asign;
	}
	
	public void setGdAsign(String data) {
		this.gd_asign = data;
	}
	
	public Bitmap getBitmap() {
		return this.bitmap;
	}
	
	public void setBitmap(Bitmap data) {
		this.bitmap = data;
	}
	
	public String[] getDataAttach() {
		return this.attach;
	}
	
	public void setDataAttach(String data) {
		this.attach = data.split(";");
	}
	
	public Boolean getAttachFile() {
		return this.attachFile;
	}
	
	public void setAttachFile(Boolean data) {
		this.attachFile = data;
	}
	
	public Boolean getAttachFileAudio() {
		return this.attachFileAudio;
	}
	
	public void setAttachFileAudio(Boolean data) {
		this.attachFileAudio = data;
	}
	
	public Boolean getStartService() {
		return this.startService;
	}
	
	public void setStartService(Boolean data) {
		this.startService = data;
	}
	
	public Boolean getStartMessage() {
		return this.startMessage;
	}
	
	public void setStartMessage(Boolean data) {
		this.startMessage = data;
	}
	
	public String getBalance() {
		return this.saldo;
	}
	
	public void setBalance(String data) {
		this.saldo = data;
	}
	
	public String getSMSParam() {
		return this.sms;
	}
	
	public void setSMSParam(String data) {
		this.sms = data;
	}
	
	public Boolean getChecked() {
		return this.check;
	}
	
	public void setChecked(Boolean data) {
		this.check = data;
	}
	
	public String getMemberGroup() {
		return this.member;
	}

	public void setMemberGroup(String data) {
		this.member = data;
	}
	
	/**
	 * Returns null until onCreate has assigned Instance, for example if called from a static
	 * initializer that runs before the Application starts.
	 */
	public static GlobalVariable getInstance() {
		return Instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Only one queue is made per process, and getVolley() hands out this same object.
		this.rQueue = Volley.newRequestQueue(this);
		// Must come before the next two lines, which read getInstance() and would otherwise get
		// null.
		Instance = this;
		// Bound to the main looper, so anything posted to applicationHandler runs on the UI thread
		// no matter which thread posts it.
		applicationHandler = new Handler(GlobalVariable.getInstance().getMainLooper());
		NativeLoader.initNativeLibs(GlobalVariable.getInstance());
	}

	/**
	 * Null until onCreate has run; all callers share this one queue.
	 */
	public RequestQueue getVolley() {
		return rQueue;
	}

	/**
	 * volatile, so a thread that reads it after onCreate sees the Handler written on the main
	 * thread.
	 */
	public static volatile Handler applicationHandler = null;
}
