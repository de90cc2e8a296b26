/*
 * Probes the server named in the incoming bundle and rebuilds the static
 * MelridexContext.mServerInfo from the first host that answers. handleOperation runs pingServer
 * and turns the outcome into one success message or one exception message. pingServer sends a
 * dotless address through getDnsServer, which can turn it into a semicolon-separated host list,
 * then tries each host in turn. getDB and the ServerBean overload of setData form a second route:
 * they load a stored server record and register it in the global server info and in
 * MelridexContext.deviceList. The network flag in mSystemInfo is set and cleared along the probe.
 */
package com.galnovik.android.melridex.runnables.info;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.GPBUtils;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.ServerInfo;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation 72 probes the server held in "serverBean" and fills the global
 * MelridexContext.mServerInfo from its info reply.
 */
public class ServerInfoRunnable extends AbstractOperation {
	Context context;
	ServerBean serverBean;
	/**
	 * id through status are filled only by getDB from the stored record, and id is what the
	 * ServerBean overload of setData appends to idList.
	 */
	String id;
	String name;
	String ip;
	String pc;
	int port;
	int status;
	List<String> idList = new ArrayList<String>();

	/**
	 * Registers as operation 72 and reads the target server from the bundle at once, so the bean
	 * is fixed before handleOperation runs.
	 */
	public ServerInfoRunnable(Bundle infoBundle, OperationListener listener) {
		super(72, infoBundle, listener);
		context = MelridexContext.cxt;
		setData(infoBundle);
	}

	/**
	 * A missing "serverBean" extra leaves serverBean null, which pingServer treats as nothing to
	 * probe.
	 */
	public void setData(Bundle bundle) {
		serverBean = (ServerBean) bundle.getSerializable("serverBean");
	}

	/**
	 * Points the global server info at this bean and appends the bean to the global device list,
	 * creating the list on first use. It also appends the id field as getDB last set it, which is
	 * null if getDB has not run.
	 */
	public void setData(ServerBean serverBean) throws MalformedURLException {
		MelridexContext.mServerInfo.setMainName(serverBean.getPc());
		MelridexContext.mServerInfo.setMainBean(serverBean);
		MelridexContext.mServerInfo.setUrl(serverBean.getIp());
		idList.add(id);
		if (MelridexContext.deviceList == null) {
			MelridexContext.deviceList = new ArrayList<ServerBean>();
		}
		MelridexContext.deviceList.add(serverBean);
	}

	@Override
	protected void handleOperation() {
		try {
			MLog.d(this.getClass().getSimpleName(), "## start api info");
			// If pingServer returns early for a null bean, the success message is still sent; any
			// exception, including the wrapped network failure, becomes one exception message with
			// the lw_info_error text.
			pingServer(serverBean);

			MLog.d(this.getClass().getSimpleName(), "end api info ");
			sendSuccessMsg("success", null);
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.lw_info_error));
		}
	}

	/**
	 * Loads the stored server record, builds a ServerBean from its fields and registers it through
	 * setData, then returns the record id, or getSpecial's result when there is no record. A
	 * missing key makes toString run on null and throw, and non-numeric port or status text makes
	 * Integer.valueOf throw NumberFormatException out of this method.
	 */
	private String getDB() {
		String selectedID = "-1";
		HashMap<String, Object> map = ActionDB.getServers(context);

		if (map != null) {
			id = map.get("id").toString();
			name = map.get("name").toString();
			ip = map.get("ip").toString();
			pc = map.get("pc").toString();
			port = Integer.valueOf(map.get("port").toString());
			status = Integer.valueOf(map.get("status").toString());
			ServerBean serverBean = new ServerBean(id, name, ip, pc, port, status);
			try {
				setData(serverBean);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			selectedID = id;
		}

		if (map == null) {
			selectedID = getSpecial();
		}
		return selectedID;
	}

	private String getSpecial() {
		return null;
	}

	private void pingServer(ServerBean serverBean) throws JSONException, MalformedURLException {
		if (serverBean == null || serverBean.getIp() == null)
			return;
		String hosts = serverBean.getIp();
		if (hosts.indexOf(".") < 0) {//use pc name to find host
			hosts = getDnsServer(hosts);
		}
		String u = "http://";
		if (u.equals(hosts)) {
		}
		String url = null;
		// Candidates are tried in order and the loop stops at the first reply; a null reply moves
		// on to the next one.
		for (String s : hosts.split(";")) {
			url = s;
			byte[] reval = null;
			MelridexContext.mSystemInfo.setNet(true);
			try {
				if (s != null && !"".equals(s) && !"".equals(s.replace(u, "").trim())) {
					GPBUtils utils = new GPBUtils(s + MelridexConst.LOCAL_SERVER);
					reval = utils.getResultForPing();
				}
			} catch (Exception e) {
				// Any request failure clears the network flag and ends the whole probe with a
				// JSONException, so later candidates are not tried.
				MelridexContext.mSystemInfo.setNet(false);
				throw new JSONException("get info error");
			}
			if (reval == null) {
				continue;
			} else {
				String response = new String(reval);
				JSONObject js = new JSONObject(response);
				MLog.d(this.getClass().getSimpleName(), response);
				// A new ServerInfo replaces the global one only once a reply arrives, so values
				// from an earlier probe do not carry over, and fields the reply omits stay unset
				// on the new object.
				MelridexContext.mServerInfo = new ServerInfo();
				MelridexContext.mServerInfo.setMainBean(serverBean);
				MelridexContext.mServerInfo.setMainName(serverBean.getPc());
				if (js.has("regurl")) {
					MelridexContext.mServerInfo.setRegistUrl(js.getString("regurl"));
				}
				if (js.has("status")) {
					MelridexContext.mServerInfo.setStatus(js.getString("status"));
				}
				if (js.has("defaultsize")) {
					MelridexContext.mServerInfo.setSize(js.getLong("defaultsize"));
				}
				if (js.has("enableReg")) {
					MelridexContext.mServerInfo.setEnableReg(js.getInt("enableReg"));
				}
				// Only the presence of this key is checked: its value is not read, and the flag is
				// set to 0.
				if (js.has("passwordProtected")) {
					MelridexContext.mServerInfo.setEnablePas(0);
				}
				if (js.has("enableContacts")) {
					MelridexContext.mServerInfo.setEnableContacts(js.getInt("enableContacts"));
				}
				if (js.has("enableFullSearch")) {
					MelridexContext.mServerInfo.setEnableFullSearch(js.getInt("enableFullSearch"));
				}
				if (js.has("enableBdMessagePush")) {
					MelridexContext.mServerInfo.setEnableMsgPush(js.getInt("enableBdMessagePush"));
				}
				if (js.has("enableSms")) {
					MelridexContext.mServerInfo.setEnableSms(js.getInt("enableSms"));
				}
				if (js.has("forgetPwUrl")) {
					MelridexContext.mServerInfo.setPasswordUrl(js.getString("forgetPwUrl"));
				}
				if (js.has("dataMode")) {
					JSONObject j = js.getJSONObject("dataMode");
					if (j.has("source")) {
						MelridexContext.mServerInfo.setDataServer(j.getString("source"));
					}
					if (j.has("isBreakpoint")) {
						MelridexContext.mServerInfo.setIsBreakPoint(j.getInt("isBreakpoint") == 1);
					}
					if (j.has("hash")) {
						// Only the string "md5" sets hash mode 1; any other value leaves it
						// untouched.
						if ("md5".equals(j.getString("hash"))) {
							MelridexContext.mServerInfo.setHashData(1);
						}
					}
					if (j.has("hashWhole")) {
						MelridexContext.mServerInfo.setHashWhole(j.getInt("hashWhole") == 1);
					}
				}
				MLog.d("service response", s);
				// Records the host that answered, for example "lan-host" from "lan-host;wan-host".
				MelridexContext.mServerInfo.setUrl(s);
				MelridexContext.mSystemInfo.setNet(true);
				break;
			}
		}
		// When no host answered and the current server info has no URL yet, the last candidate
		// tried becomes its URL.
		if (MelridexContext.mServerInfo.getUrl() == null) {
			MelridexContext.mServerInfo.setUrl(url);
		}
	}

	private String getDnsServer(String id) throws JSONException {
		//look up the server's doorplate to resolve its hosts
		byte[] reval = null;
		try {
			GPBUtils utils = new GPBUtils(System.getProperty("melridex.doorplate", "http://nic.example") + "/nic/info/doorplate/" + id.substring(7));
			reval = utils.getResultForPing();
		} catch (Exception e) {
			throw new JSONException("get info error");
		}
		if (reval == null) {
			return id;
		} else {
			String response = new String(reval);
			JSONObject js = new JSONObject(response);
			MLog.d(this.getClass().getSimpleName(), response);
			if (js.has("msg")) {
				JSONObject object = js.getJSONObject("msg");
				if (object.has("host")) {
					// Example: host "lan-host:0" and internet "wan-host:0" give
					// "lan-host;wan-host"; without a host entry, the original id stays before the
					// semicolon.
					id = object.getString("host").replace(":0", "");
				}
				if (object.has("internet")) {
					id = id + ";" + object.getString("internet").replace(":0", "");
				}
			}
			return id;
		}
	}
}
