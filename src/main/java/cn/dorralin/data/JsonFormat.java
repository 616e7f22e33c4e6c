/*
 * Turns JSON reply text into DataBeans results, with one method per reply shape. Most methods
 * share one pattern. They copy msg and status, plus isLogin in some methods. Only a nonzero status
 * causes the payload to be read, as paging fields, one bean in T, a bean list in the data list, or
 * both. The org.json methods catch JSONException and return status 0 with a fixed message instead.
 * getLeaveBean parses with Gson and catches nothing.
 */
package cn.dorralin.data;

import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.bean.CommentBean;
import cn.dorralin.bean.CompanyBean;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.LeaveBean;
import cn.dorralin.bean.OrderBean;
import cn.dorralin.bean.PlanBean;
import cn.dorralin.bean.UserBean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so each method depends only on its argument and one instance can serve any number
 * of calls; no method calls another.
 */
public class JsonFormat {

	// 用户登录获取用户信息
	public DataBeans<UserBean> jsonForLogin(String json) {
		// A new result is built per call and returned on every path, including failures, so
		// callers never get null from this method.
		DataBeans<UserBean> dataBeans = new DataBeans<UserBean>();
		UserBean user = new UserBean();
		JSONObject object = null;
		try {
			// A malformed body or a missing required key throws JSONException; the catch then
			// overwrites any msg and status already copied with a fixed network-error message and
			// status 0.
			object = new JSONObject(json);
			dataBeans.setMsg(object.getString("msg"));
			dataBeans.setStatus(object.getInt("status"));
			// With status 0 the user under "data" is never read, so T stays unset.
			if (dataBeans.getStatus() != 0) {

				// Reassigning object drops the envelope; any further envelope key would have to be
				// read before this line.
				object = object.getJSONObject("data");
				user.setUid(object.getString("id"));
				user.setTitle(object.getString("ctitle"));
				user.setCompanyid(object.getInt("companyid"));
				user.setName(object.getString("username"));
				user.setPassword(object.getString("password"));
				user.setAuth(object.getString("auth"));
				user.setIntime(object.getString("intime"));
				// The user is attached only after every field parsed, so a failure partway leaves
				// T unset rather than half filled.
				dataBeans.setT(user);
			}

		} catch (JSONException e) {
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
			e.printStackTrace();
		}
		return dataBeans;
	}

	// 获取计划表信息
	public DataBeans<PlanBean> getPlanBeans(String json) {
		DataBeans<PlanBean> dataBeans = new DataBeans<PlanBean>();
		List<PlanBean> dataList = new ArrayList<PlanBean>();
		try {
			JSONObject object = new JSONObject(json);
			dataBeans.setMsg(object.getString("msg"));
			dataBeans.setStatus(object.getInt("status"));
			if (dataBeans.getStatus() != 0) {
				// Each element of "data" becomes one PlanBean in array order; an empty array
				// yields an empty list that is still attached.
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					PlanBean bean = new PlanBean();
					// object is reused for the current element because nothing else is needed from
					// the envelope after this point.
					object = array.getJSONObject(i);
					bean.setDeposit(object.getString("deposit"));
					bean.setBookNum(object.getString("booknum"));
					bean.setId(object.getInt("id"));
					bean.setLend_level(object.getString("lend_level"));
					bean.setLend_times(object.getString("lend_times"));
					bean.setPrice(object.getString("price"));
					bean.setTimes(object.getString("times"));
					bean.setTitle(object.getString("title"));
					dataList.add(bean);
				}
				// The list is attached only after the loop, so if any element lacks a key the
				// caller gets status 0 and no list rather than a partial one.
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	// 获取用户信息
	public DataBeans<UserBean> getUserInfo(String json) {
		DataBeans<UserBean> dataBeans = new DataBeans<UserBean>();
		try {
			JSONObject object = new JSONObject(json);
			dataBeans.setStatus(object.getInt("status"));
			dataBeans.setMsg(object.getString("msg"));
			// isLogin is required here, unlike in the login reply; its absence fails the whole
			// parse even when status is 0.
			dataBeans.setIsLogin(object.getInt("isLogin"));
			if (dataBeans.getStatus() != 0) {
				// User details sit under "userInfo", not "data".
				object = object.getJSONObject("userInfo");
				UserBean bean = new UserBean();
				bean.setBeginTime(object.getString("begintime"));
				bean.setEndTime(object.getString("endtime"));
				bean.setBookNum(object.getString("booknum"));
				// intime is the only optional field: isNull is true both for a missing key and for
				// an explicit JSON null, and either way the bean's intime is left as it was. Every
				// other key below must be present.
				if(!object.isNull("intime")){
					bean.setIntime(object.getString("intime"));
				}
				bean.setLend_level(object.getString("lend_level"));
				bean.setTimes(object.getString("times"));
				bean.setLend_times(object.getString("lend_times"));
				bean.setName(object.getString("name"));
				bean.setPhone(object.getString("phone"));
				bean.setPrice(object.getString("price"));
				bean.setSendtime(object.getString("sendtime"));
				bean.setAddress(object.getString("address"));
				// This is the user record's own string status, distinct from the numeric envelope
				// status kept on dataBeans.
				bean.setStatus(object.getString("status"));
				bean.setTitle(object.getString("title"));
				bean.setLend_finish_times(object.getString("lend_finish_times"));
				bean.setLend_overage_times(object
						.getString("lend_overage_times"));
				bean.setNext_sendtime(object.getString("next_sendtime"));
				bean.setLend_booknum(object.getString("lend_booknum"));
				dataBeans.setT(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	// 获取绘本列表
	public DataBeans<BookInfoBean> getBookList(String json) {
		DataBeans<BookInfoBean> dataBeans = new DataBeans<BookInfoBean>();
		List<BookInfoBean> dataList = new ArrayList<BookInfoBean>();
		try {
			JSONObject object = new JSONObject(json);
			dataBeans.setStatus(object.getInt("status"));
			dataBeans.setMsg(object.getString("msg"));
			dataBeans.setIsLogin(object.getInt("isLogin"));
			if (dataBeans.getStatus() != 0) {
				// Paging fields are read only on success, lastpage and nextpage as strings and
				// totalpage and totalrecords as ints; after a status-0 reply they keep whatever
				// DataBeans holds by default.
				dataBeans.setLastPage(object.getString("lastpage"));
				dataBeans.setNextPage(object.getString("nextpage"));
				dataBeans.setTotalPage(object.getInt("totalpage"));
				dataBeans.setTotalRecords(object.getInt("totalrecords"));

				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					BookInfoBean bean = new BookInfoBean();
					// Each book element must carry all fourteen keys below; one missing key
					// discards the whole page.
					object = array.getJSONObject(i);
					bean.setAge(object.getString("age"));
					bean.setAuthor(object.getString("author"));
					bean.setBookid(object.getInt("bookid"));
					bean.setDangdang_url(object.getString("dangdang_url"));
					bean.setFavorite(object.getString("favorite"));
					bean.setImg(object.getString("img"));
					bean.setKucun(object.getInt("kucun"));
					bean.setZhucong(object.getString("zhucong"));
					bean.setPacket(object.getString("packet"));
					bean.setTitle(object.getString("title"));
					bean.setTakeFavorite(object.getString("takeFavorite"));
					bean.setTakePacket(object.getString("takePacket"));
					bean.setTheme(object.getString("theme"));
					bean.setUrl(object.getString("url"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
			e.printStackTrace();
		}
		return dataBeans;
	}

	// 获取绘本详情
	public DataBeans<BookInfoBean> getBookInfo(String json) {
		DataBeans<BookInfoBean> dataBeans = new DataBeans<BookInfoBean>();
		List<BookInfoBean> dataList = new ArrayList<BookInfoBean>();
		try {
			JSONObject object = new JSONObject(json);
			dataBeans.setStatus(object.getInt("status"));
			dataBeans.setMsg(object.getString("msg"));
			dataBeans.setIsLogin(object.getInt("isLogin"));
			if (dataBeans.getStatus() != 0) {

				// Detail fields come straight from the envelope, not from a nested object, so they
				// sit beside status and msg.
				BookInfoBean bean = new BookInfoBean();
				bean.setBookid(object.getInt("bookid"));
				bean.setKucun(object.getInt("kucun"));
				bean.setClickCount(object.getString("clickcount"));
				bean.setTitle(object.getString("title"));
				bean.setTheme(object.getString("theme"));
				bean.setAge(object.getString("age"));
				bean.setZhucong(object.getString("zhucong"));
				bean.setTprice(object.getString("tprice"));
				bean.setAuthor(object.getString("author"));
				bean.setPress(object.getString("press"));
				bean.setSummary(object.getString("summary"));
				bean.setDangdang_url(object.getString("dangdang_url"));
				bean.setComment_url(object.getString("comment_url"));
				bean.setFavorite(object.getString("favorite"));
				bean.setPacket(object.getString("packet"));
				bean.setTakeFavorite(object.getString("takeFavorite"));
				bean.setTakePacket(object.getString("takePacket"));
				bean.setPackaging(object.getString("packaging"));
				// "imgs" is an array of objects, each with an "img" key, flattened into a String
				// array of the same length; two entries give imgs[0] and imgs[1].
				JSONArray array = object.getJSONArray("imgs");
				String[] imgs = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					imgs[i] = array.getJSONObject(i).getString("img");
				}

				// Both "imgs" and "cong" must be read from the envelope before the loop below
				// reassigns object; an envelope read placed after the loop would look in the last
				// "cong" element instead.
				array = object.getJSONArray("cong");
				for (int i = 0; i < array.length(); i++) {
					// Each "cong" entry becomes a light BookInfoBean with only title, url and img,
					// returned through the data list while the main book goes in T.
					BookInfoBean congBean = new BookInfoBean();
					object = array.getJSONObject(i);
					congBean.setTitle(object.getString("title"));
					congBean.setUrl(object.getString("url"));
					congBean.setImg(object.getString("img"));
					dataList.add(congBean);
				}
				dataBeans.setDataList(dataList);
				bean.setImgs(imgs);
				dataBeans.setT(bean);
			}
		} catch (JSONException e) {
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
			e.printStackTrace();
		}
		return dataBeans;
	}

	// 获取评论
	public DataBeans<CommentBean> getComment(String json) {
		DataBeans<CommentBean> dataBeans = new DataBeans<CommentBean>();
		List<CommentBean> dataList = new ArrayList<CommentBean>();
		try {
			JSONObject object = new JSONObject(json);
			dataBeans.setStatus(object.getInt("status"));
			dataBeans.setMsg(object.getString("msg"));
			// Comments carry no isLogin, so only status and msg gate the payload.
			if (dataBeans.getStatus() != 0) {
				dataBeans.setLastPage(object.getString("lastpage"));
				dataBeans.setNextPage(object.getString("nextpage"));
				dataBeans.setTotalPage(object.getInt("totalpage"));
				dataBeans.setTotalRecords(object.getInt("totalrecords"));
				// Each comment keeps star and intime as strings exactly as sent; no number or date
				// conversion happens here.
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					CommentBean bean = new CommentBean();
					object = array.getJSONObject(i);
					bean.setContent(object.getString("content"));
					bean.setIntime(object.getString("intime"));
					bean.setStar(object.getString("star"));
					bean.setUsername(object.getString("username"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	// 获取知识百科
	public DataBeans<BookInfoBean> getKnowledge(String json) {
		DataBeans<BookInfoBean> dataBeans = new DataBeans<BookInfoBean>();
		List<BookInfoBean> dataList = new ArrayList<BookInfoBean>();
		try {
			JSONObject object = new JSONObject(json);
			dataBeans.setStatus(object.getInt("status"));
			dataBeans.setMsg(object.getString("msg"));
			// Knowledge entries reuse BookInfoBean.
			if (dataBeans.getStatus() != 0) {
				dataBeans.setLastPage(object.getString("lastpage"));
				dataBeans.setNextPage(object.getString("nextpage"));
				dataBeans.setTotalPage(object.getInt("totalpage"));
				dataBeans.setTotalRecords(object.getInt("totalrecords"));
				JSONArray array = object.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					object = array.getJSONObject(i);
					BookInfoBean bean = new BookInfoBean();
					bean.setTitle(object.getString("title"));
					bean.setImg(object.getString("img"));
					// The entry's "content" text is stored in the summary field, so callers read
					// it from there.
					bean.setSummary(object.getString("content"));
					bean.setUrl(object.getString("url"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	// 获取背包绘本
	public DataBeans<BookInfoBean> getPacketBook(String json) {
		DataBeans<BookInfoBean> dataBeans = new DataBeans<BookInfoBean>();
		List<BookInfoBean> dataList = new ArrayList<BookInfoBean>();
		try {
			JSONObject object = new JSONObject(json);
			dataBeans.setStatus(object.getInt("status"));
			dataBeans.setMsg(object.getString("msg"));
			if (dataBeans.getStatus() != 0) {
				// The total comes from "booknum" rather than "totalrecords", and no other paging
				// field is read for this list.
				dataBeans.setTotalRecords(object.getInt("booknum"));
				JSONArray array = object.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					object = array.getJSONObject(i);
					BookInfoBean bean = new BookInfoBean();
					bean.setTitle(object.getString("title"));
					bean.setImg(object.getString("img"));
					bean.setAge(object.getString("age"));
					bean.setTheme(object.getString("theme"));
					// The packet and favorite fields receive the "deleteUrl" and "moveFav" values,
					// so for this list they hold those entries rather than what getBookList puts
					// there.
					bean.setPacket(object.getString("deleteUrl"));
					bean.setFavorite(object.getString("moveFav"));
					bean.setUrl(object.getString("url"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	// 获取收藏绘本
	public DataBeans<BookInfoBean> getFavoriteBook(String json) {
		DataBeans<BookInfoBean> dataBeans = new DataBeans<BookInfoBean>();
		List<BookInfoBean> dataList = new ArrayList<BookInfoBean>();
		try {
			JSONObject object = new JSONObject(json);
			dataBeans.setStatus(object.getInt("status"));
			dataBeans.setMsg(object.getString("msg"));
			if (dataBeans.getStatus() != 0) {
				dataBeans.setLastPage(object.getString("lastpage"));
				dataBeans.setNextPage(object.getString("nextpage"));
				dataBeans.setTotalPage(object.getInt("totalpage"));
				dataBeans.setTotalRecords(object.getInt("totalrecords"));
				JSONArray array = object.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					object = array.getJSONObject(i);
					BookInfoBean bean = new BookInfoBean();
					bean.setTitle(object.getString("title"));
					bean.setImg(object.getString("img"));
					bean.setAge(object.getString("age"));
					bean.setTheme(object.getString("theme"));
					// Mirror of the packet list: packet receives "movePacket" and favorite
					// receives "deleteFav".
					bean.setPacket(object.getString("movePacket"));
					bean.setFavorite(object.getString("deleteFav"));
					bean.setUrl(object.getString("url"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	// 获取最新订单状态
	public DataBeans<OrderBean> getNewOrder(String json) {
		DataBeans<OrderBean> dataBeans = new DataBeans<OrderBean>();
		List<OrderBean> dataList = new ArrayList<OrderBean>();
		try {
			JSONObject object = new JSONObject(json);
			dataBeans.setStatus(object.getInt("status"));
			dataBeans.setMsg(object.getString("msg"));
			dataBeans.setIsLogin(object.getInt("isLogin"));
			if (dataBeans.getStatus() != 0) {
				// The loop uses a separate item variable so object still refers to the envelope
				// when "lastOrder" is read after it.
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					OrderBean ordeBean = new OrderBean();
					JSONObject item = array.getJSONObject(i);
					ordeBean.setTitle(item.getString("title"));
					ordeBean.setImg(item.getString("img"));
					ordeBean.setUrl(item.getString("url"));
					dataList.add(ordeBean);
				}
				dataBeans.setDataList(dataList);
				// From here object points into "lastOrder"; its "process" array must be read
				// before the loop below reassigns object.
				object = object.getJSONObject("lastOrder");
				OrderBean ordeBean = new OrderBean();
				ordeBean.setCreateTime(object.getString("intime"));
				ordeBean.setImg(object.getString("img"));
				ordeBean.setStatus(object.getString("status"));
				ordeBean.setRenew_url(object.getString("renew_url"));
				// renew is the only integer read from the last order; a missing or non-numeric
				// value fails the whole reply.
				ordeBean.setRenew(object.getInt("renew"));
				ordeBean.setUrl(object.getString("url"));
				// "dotime" maps to endTime on the order itself, while in each process step below
				// it maps to createTime.
				ordeBean.setEndTime(object.getString("dotime"));
				ordeBean.setTitle(object.getString("title"));
				array = object.getJSONArray("process");
				List<OrderBean> proceList = new ArrayList<OrderBean>();
				for (int i = 0; i < array.length(); i++) {
					OrderBean bean = new OrderBean();
					object = array.getJSONObject(i);
					bean.setStatus(object.getString("dostatus"));
					bean.setCreateTime(object.getString("dotime"));
					proceList.add(bean);
				}
				// Process steps are nested in the last-order bean's own list, kept apart from the
				// list on dataBeans.
				ordeBean.setDataList(proceList);
				dataBeans.setT(ordeBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	/**
	 * Parses with Gson and catches nothing, so malformed text or a missing key surfaces as a
	 * runtime exception in the caller rather than as status 0.
	 */
	public DataBeans<LeaveBean> getLeaveBean(String json) {
		DataBeans<LeaveBean> dataBean = new DataBeans<LeaveBean>();
		List<LeaveBean> dataList = new ArrayList<LeaveBean>();
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(json);
		JsonObject object = element.getAsJsonObject();
		dataBean.setStatus(object.get("status").getAsInt());
		dataBean.setMsg(object.get("msg").getAsString());
		// The "leave_status" value is stored in the isLogin slot, so callers of this method read
		// it through isLogin.
		dataBean.setIsLogin(object.get("leave_status").getAsInt());
		if (object.get("status").getAsInt() != 0) {
			// The "data" element is written back to text and read again as List<LeaveBean> through
			// a TypeToken. The TypeToken keeps the generic element type, which a plain class
			// literal would lose.
			String dataJson = object.get("data").toString();
			Gson gson = new Gson();
			Type type = new TypeToken<List<LeaveBean>>() {
			}.getType();
			dataList = gson.fromJson(dataJson, type);
			// A null list, such as when "data" is JSON null, turns the result into a failure with
			// status 0 and a data-error message.
			if (dataList == null) {
				dataBean.setStatus(0);
				dataBean.setMsg("数据错误");
			} else {
				dataBean.setDataList(dataList);
			}
		}
		return dataBean;
	}

	/**
	 * 用于获取向导获取公司列表
	 * 
	 * @param json
	 *            数据源
	 * @return 公司列表数据
	 */
	public DataBeans<CompanyBean> getCompany(String json) {
		DataBeans<CompanyBean> dataBean = new DataBeans<CompanyBean>();
		List<CompanyBean> dataList = new ArrayList<CompanyBean>();
		try {
			// Follows the shared pattern, but its catch sets a parse-error message instead of the
			// network-error one.
			JSONObject object = new JSONObject(json);
			dataBean.setStatus(object.getInt("status"));
			dataBean.setMsg(object.getString("msg"));
			dataBean.setIsLogin(object.getInt("isLogin"));
			if (dataBean.getStatus() != 0) {
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					// A separate item variable keeps object on the envelope, though nothing more
					// is read from it after the loop.
					JSONObject item = array.getJSONObject(i);
					CompanyBean data = new CompanyBean();
					data.setDomain(item.getString("domain"));
					// id is read as an int while the other company fields stay strings.
					data.setId(item.getInt("id"));
					data.setImg(item.getString("img"));
					data.setTitle(item.getString("title"));
					dataList.add(data);
				}
				dataBean.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBean.setStatus(0);
			dataBean.setMsg("数据解析错误");
		}
		return dataBean;
	}

	public DataBeans<OrderBean> getOrderBean(String json) {
		DataBeans<OrderBean> dataBean = new DataBeans<OrderBean>();
		List<OrderBean> dataList = new ArrayList<OrderBean>();
		try {
			// Reads a paged order list; each entry needs all seven keys below.
			JSONObject object = new JSONObject(json);
			dataBean.setStatus(object.getInt("status"));
			dataBean.setMsg(object.getString("msg"));
			if (dataBean.getStatus() != 0) {
				dataBean.setLastPage(object.getString("lastpage"));
				dataBean.setNextPage(object.getString("nextpage"));
				dataBean.setTotalPage(object.getInt("totalpage"));
				dataBean.setTotalRecords(object.getInt("totalrecords"));
				JSONArray jsonArray = object.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					OrderBean bean = new OrderBean();
					// "intime" maps to createTime and "dotime" to endTime, the same mapping
					// getNewOrder uses for its last order.
					bean.setCreateTime(item.getString("intime"));
					bean.setImg(item.getString("img"));
					bean.setEndTime(item.getString("dotime"));
					bean.setStatus(item.getString("status"));
					bean.setUrl(item.getString("url"));
					bean.setPrice(item.getString("price"));
					bean.setTitle(item.getString("title"));
					dataList.add(bean);
				}
				dataBean.setDataList(dataList);
			}

		} catch (JSONException e) {
			dataBean.setStatus(0);
			dataBean.setMsg("数据解析错误");
		}
		return dataBean;
	}
}
