/*
 * Locates the server the client should talk to and records it in the shared MelridexContext state.
 * The ServerBean constructor probes one known server directly through pingServer. The other
 * constructor first restores the saved server from ActionDB, then either probes it at once or
 * broadcasts a UDP query on port 2626 and gathers replies until 2 seconds pass without one.
 * pingServer tries each ";"-separated address, and the first that answers replaces mServerInfo
 * with the settings from its JSON reply and becomes the URL. Discovered servers are appended to
 * MelridexContext.deviceList, with idList tracking their ids.
 */
package com.galnovik.android.melridex.runnables;

import android.content.Context;

import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.GPBUtils;
import com.galnovik.android.melridex.model.ServerInfo;
import com.galnovik.android.melridex.util.MLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRunnable {
	/**
	 * Scratch values for the server currently being handled; getDB and each broadcast reply
	 * overwrite them before a ServerBean is built from them.
	 */
	String id, name, ip, pc;
	int port, status;
	boolean isTimeOut = false;
	Context context;
	/**
	 * Ids already placed in deviceList, used to skip duplicate replies. Only the boolean
	 * constructor creates it, and that constructor is the only path that reaches setData, which
	 * adds to it.
	 */
	List<String> idList;

	/**
	 * Probes sb's addresses right away. A malformed URL is only printed, while a JSONException
	 * from a failed probe or a bad reply propagates to the caller.
	 */
	public ServerRunnable(Context context, ServerBean sb) throws JSONException {
		this.context = context;
		try {
			pingServer(sb);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * isTimeOut makes a stored but unconnected server fall back to a full broadcast. It also makes
	 * the end of the receive loop re-probe the main server and save it back to ActionDB.
	 */
	public ServerRunnable(Context context, boolean isTimeOut) throws IOException, JSONException {
		this.context = context;
		this.isTimeOut = isTimeOut;
		idList = new ArrayList<String>();
		runnable();
	}

	/**
	 * Returns the stored server's id, or "-1" when ActionDB has none. A stored row is also made
	 * the main server and added to deviceList through setData.
	 */
	private String getDB() {
		String selectedID = "-1";
		HashMap<String, Object> dbHash = ActionDB.getServers(context);
		if (dbHash != null) {
			// 查询出来数据
			id = dbHash.get("id").toString();
			name = dbHash.get("name").toString();
			ip = dbHash.get("ip").toString();
			pc = dbHash.get("pc").toString();
			// Port and status are held as text and parsed here, so a non-numeric value throws
			// NumberFormatException out of the constructor.
			port = Integer.valueOf(dbHash.get("port").toString());
			status = Integer.valueOf(dbHash.get("status").toString());
			// 设置数据
			ServerBean sb = new ServerBean(id, name, ip, pc, port, status);
			try {
				setData(sb);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			selectedID = id;
		}
		if (dbHash == null) {
			selectedID = getSpecial();
		}
		return selectedID;
	}

	private String getSpecial() {
		return "-1";
	}

	/**
	 * Points mServerInfo at the stored server, using its ip as the URL, and appends it to
	 * deviceList, creating that list when absent.
	 */
	private void setData(ServerBean sb) throws MalformedURLException {
		MelridexContext.mServerInfo.setMainName(sb.getPc());
		MelridexContext.mServerInfo.setMainBean(sb);
		MelridexContext.mServerInfo.setUrl(sb.getIp());
		idList.add(id);
		if (MelridexContext.deviceList == null) {
			MelridexContext.deviceList = new ArrayList<ServerBean>();
		}
		MelridexContext.deviceList.add(sb);
	}

	/**
	 * Nothing happens when sb or its ip is null.
	 */
	private void pingServer(ServerBean sb) throws JSONException, MalformedURLException {
		if (sb != null && sb.getIp() != null) {// 直接去ping所要查询的IP
			String str = sb.getIp();
			if (str.indexOf(".") < 0) {// 域名
				str = getDnsServer(str);

			}
			// 初始化，为下面问题打补丁
			String temp = null;
			// For example "a;b" tries a first and moves on to b only when a returned no data.
			for (String s : str.split(";")) {
				temp = s;
				MelridexContext.mSystemInfo.setNet(true);
				byte[] reval = null;
				try {
					// A thrown exception marks the network down and aborts the whole probe with a
					// JSONException, so later addresses are not tried.
					reval = new GPBUtils(s + MelridexConst.LOCAL_SERVER).getResultForPing();
				} catch (Exception e1) {
					MelridexContext.mSystemInfo.setNet(false);
					throw new JSONException("get info error");
				}
				if (reval == null) {
					continue;
				} else {

					String msg = new String(reval);
					JSONObject json = new JSONObject(msg);
					MLog.d(getClass().getSimpleName(), msg);
					// A fresh ServerInfo replaces the shared one, so values set before the probe
					// do not survive. Only sb, its pc name and the keys present in this reply are
					// filled in.
					MelridexContext.mServerInfo = new ServerInfo();
					MelridexContext.mServerInfo.setMainBean(sb);
					MelridexContext.mServerInfo.setMainName(sb.getPc());
					if (json.has("regurl")) {
						MelridexContext.mServerInfo.setRegistUrl(json.getString("regurl"));
					}
					if (json.has("status")) {
						MelridexContext.mServerInfo.setStatus(json.getString("status"));
					}
					if (json.has("defaultsize")) {
						MelridexContext.mServerInfo.setSize(json.getLong("defaultsize"));
					}
					if (json.has("enableReg")) {
						MelridexContext.mServerInfo.setEnableReg(json.getInt("enableReg"));
					}
					// Only the key's presence matters: its value is not read and the field is
					// always set to 0.
					if (json.has("passwordProtected")) {
						MelridexContext.mServerInfo.setEnablePas(0);
					}
					if (json.has("enableContacts")) {
						MelridexContext.mServerInfo.setEnableContacts(json.getInt("enableContacts"));
					}
					if (json.has("enableFullSearch")) {
						MelridexContext.mServerInfo.setEnableFullSearch(json.getInt("enableFullSearch"));
					}
					if (json.has("enableBdMessagePush")) {
						MelridexContext.mServerInfo.setEnableMsgPush(json.getInt("enableBdMessagePush"));
					}
					if (json.has("enableSms")) {
						MelridexContext.mServerInfo.setEnableSms(json.getInt("enableSms"));
					}
					if (json.has("forgetPwUrl")) {
						MelridexContext.mServerInfo.setPasswordUrl(json.getString("forgetPwUrl"));
					}
					if (json.has("dataMode")) {
						JSONObject data = json.getJSONObject("dataMode");
						if (data.has("source")) {
							MelridexContext.mServerInfo.setDataServer(data.getString("source"));
						}
						if (data.has("isBreakpoint")) {
							MelridexContext.mServerInfo.setIsBreakPoint(data.getInt("isBreakpoint") == 1 ? true : false);
						}
						if (data.has("hash")) {
							// Any hash value other than "md5" leaves the field untouched.
							if ("md5".equals(data.getString("hash"))) {
								MelridexContext.mServerInfo.setHashData(1);
							}
						}
						if (data.has("hashWhole")) {
							MelridexContext.mServerInfo.setHashWhole(data.getInt("hashWhole") == 1 ? true : false);
						}
					}

					MLog.d("service response", s);
					MelridexContext.mServerInfo.setUrl(s);
					MelridexContext.mSystemInfo.setNet(true);
					// Clearing temp records that a server answered, so the fallback after the loop
					// does not overwrite this URL.
					temp = null;
					break;
				}
			}
			// On this path mServerInfo is not replaced, so only its URL changes and its other
			// fields keep their earlier values.
			if (temp != null) {// 没有服务器应答时使用最后一个地址
				MelridexContext.mServerInfo.setUrl(temp);
			}
		}
	}

	/**
	 * Chooses between a direct probe and a broadcast from the stored id. "-1" (nothing stored)
	 * broadcasts to all servers, and "0" probes the main server unless isTimeOut forces a full
	 * broadcast. An id shorter than three characters with a main name set is probed directly. Any
	 * other id, e.g. "123", sends the targeted query "SERVER 123".
	 */
	private void runnable() throws IOException, JSONException {
		// Cleared first so the main-name checks below only see a server set during this call.
		MelridexContext.mServerInfo.setMainBean(null);
		MelridexContext.mServerInfo.setMainName(null);
		boolean isFirst = false;// 是否需要连接所有的server
		boolean isAdd = false;// 是否需要连接复选框中的数据库
		String selectedID = getDB();
		if ("-1".equals(selectedID)) {// 初次登陆数据库为空，赋值
			isFirst = true;
		} else if ("0".equals(selectedID)) {// 有选择，但服务器未连接
			isAdd = true;
		} else if (selectedID.length() < 3 && MelridexContext.mServerInfo.getMainName() != null) {// 有选择，且连接一次就成功
			pingServer(MelridexContext.mServerInfo.getMainBean());
			return;
		}
		if (isAdd) {
			if (!isTimeOut) {
				pingServer(MelridexContext.mServerInfo.getMainBean());
				return;
			} else {
				isFirst = true;
			}
		}
		// 准备ping server
		DatagramSocket socket = null;
		final byte[] inBuff = new byte[8192]; // 把包封装在字节里；
		final DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);

		byte[] data = "SERVER MELRIDEX".getBytes();
		if (!isFirst) {
			data = "SERVER id".replace("id", selectedID + "").getBytes();
		}
		try {
			socket = new DatagramSocket();
			// Each receive waits at most 2000 ms, so the loop below normally ends only after a
			// 2-second silence. A reply that is not valid JSON or lacks a required key throws a
			// JSONException out of this method, after the socket is closed.
			socket.setSoTimeout(2000); // 设置超时时间
			final DatagramPacket outPacket = new DatagramPacket(new byte[0], 0, InetAddress.getByName("255.255.255.255"), 2626);
			outPacket.setData(data);
			socket.send(outPacket); // 广播查询

			while (true) {
				try {
					socket.receive(inPacket);
					JSONObject json = new JSONObject(new String(inBuff, 0, inPacket.getLength()));
					MLog.d(getClass().getSimpleName(), json.toString());
					id = json.getString("id").toString();
					if (isFirst) {
						name = json.getString("server").toString();
						pc = json.getString("name").toString();
						port = json.getInt("port");
						ip = json.getString("ip").toString();
						if (ip.contains(";")) {
							ip = ip.replace(";", ":" + port + ";");
						} else {
							ip = ip + ":" + port;
						}
						// A server answering more than once is listed only once, keyed by its id;
						// new entries get status 0.
						if (!idList.contains(id)) {
							idList.add(id);
							ServerBean sb = new ServerBean(id, name, ip, pc, port, 0);
							MelridexContext.deviceList.add(sb);
						}
					} else if (selectedID.equals(id)) {
						name = json.getString("server").toString();
						pc = json.getString("name").toString();
						port = json.getInt("port");
						ip = json.getString("ip").toString();
						if (ip.contains(";")) {
							ip = ip.replace(";", ":" + port + ";");
						} else {
							ip = ip + ":" + port;
						}
						ServerBean sb = new ServerBean(id, name, ip, pc, port, 1);
						MelridexContext.mServerInfo.setMainName(pc);
						MelridexContext.mServerInfo.setMainBean(sb);
						// Drops the first entry of both lists, which keeps them aligned only while
						// index 0 of each holds the same server. The reply is then re-added with
						// status 1 unless its id is still present.
						idList.remove(0);
						MelridexContext.deviceList.remove(0);
						if (!idList.contains(id)) {
							idList.add(id);
							MelridexContext.deviceList.add(sb);
						}
					}
				} catch (SocketTimeoutException e) {
					// With isTimeOut set and an API present, the main server is re-probed, its URL
					// pushed into the API session and its row written back to ActionDB.
					if (isTimeOut && MelridexContext.mApi != null) {
						ServerBean sb = MelridexContext.mServerInfo.getMainBean();
						pingServer(sb);
						MelridexContext.mApi.getSession().setAPISERVER(MelridexContext.mServerInfo.getUrl());
						ActionDB.updateServers(context, sb.getId(), sb.getName(), sb.getIp(), sb.getPc(), sb.getPort(), sb.getStatus());
						break;
					}
					if (MelridexContext.mServerInfo.getMainName() != null) {
						pingServer(MelridexContext.mServerInfo.getMainBean());
						break;
					}
					ServerBean sb;
					// Otherwise the first discovered server becomes the main one with status 1.
					// The one-entry and many-entry branches do the same thing, and an empty list
					// leaves no main server.
					if (MelridexContext.deviceList.size() == 1) {
						sb = MelridexContext.deviceList.get(0);
						sb.setStatus(1);// 选择当前主机
						MelridexContext.mServerInfo.setMainBean(sb);
						MelridexContext.mServerInfo.setMainName(sb.getPc());
					} else if (MelridexContext.deviceList.size() == 0) {
						break;
					} else {
						sb = MelridexContext.deviceList.get(0);
						sb.setStatus(1);// 选择当前主机
						MelridexContext.mServerInfo.setMainBean(sb);// 设置当前主机
						MelridexContext.mServerInfo.setMainName(sb.getPc());
					}
					pingServer(MelridexContext.mServerInfo.getMainBean());
					break;
				}
			}
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/**
	 * Resolves a name through a lookup service whose base URL comes from the "melridex.doorplate"
	 * system property, falling back to a built-in default. The reply's msg.host and msg.internet,
	 * each with ":0" removed, are joined with ";". With no reply, the name is returned unchanged.
	 */
	private String getDnsServer(String str) throws JSONException {
		byte[] reval = null;
		try {
			// Drops the first seven characters of the name; a shorter name throws inside the try
			// and surfaces as a JSONException.
			String url = System.getProperty("melridex.doorplate", "http://www.cloud-dns.example") + "/nic/info/doorplate/" + str.substring(7);
			reval = new GPBUtils(url).getResultForPing();
		} catch (Exception e1) {
			throw new JSONException("get info error");
		}
		if (reval != null) {
			String msg = new String(reval);
			JSONObject json = new JSONObject(msg);
			MLog.d(getClass().getSimpleName(), msg);
			if (json.has("msg")) {
				JSONObject tempJson = json.getJSONObject("msg");
				if (tempJson.has("host")) {
					str = tempJson.getString("host").replace(":0", "");
				}
				// When host is absent but internet is present, the original name stays in front of
				// the ";".
				if (tempJson.has("internet")) {
					str = str + ";" + tempJson.getString("internet").replace(":0", "");
				}
			}
		}
		return str;
	}

}
