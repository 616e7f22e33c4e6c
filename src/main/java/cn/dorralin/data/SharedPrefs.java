/*
 * Stores the logged-in user and the chosen company in two private preference files, "userInfo" and
 * "company", and rebuilds beans from them. Each method reopens its file into the sp field before
 * using it, so no call order is needed. Getters return empty strings, or id 0, for keys never
 * written, and every write is finished with commit.
 */
package cn.dorralin.data;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dorralin.bean.CompanyBean;
import cn.dorralin.bean.UserBean;

/**
 * sharedPreferences文件操作
 */
public class SharedPrefs {

	/**
	 * Each method reassigns this before use, so no method depends on a value left by an earlier
	 * call.
	 */
	private SharedPreferences sp = null;

	/**
	 * 保存用户信息对象
	 */
	public void setUserInfo(UserBean userBean, Context context) {
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", userBean.getName());
		editor.putString("uid", userBean.getUid());
		editor.putString("auth", userBean.getAuth());
		editor.putString("title", userBean.getTitle());
		editor.putString("password", userBean.getPassword());
		editor.putString("alias", userBean.getAlias());
		editor.commit();
	}

	/**
	 * Keys never saved come back as "", so callers treat an empty auth as logged out.
	 */
	public UserBean getUserInfo(Context context) {
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		UserBean userBean = new UserBean();
		userBean.setName(sp.getString("username", ""));
		userBean.setUid(sp.getString("uid", ""));
		userBean.setTitle(sp.getString("title", ""));
		userBean.setAuth(sp.getString("auth", ""));
		userBean.setAlias(sp.getString("alias", ""));
        userBean.setPassword(sp.getString("password", ""));
		return userBean;
	}

	public void clearUserInfo(Context context) {
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// clear removes every key in the "userInfo" file, not only the six written by setUserInfo.
		sp.edit().clear().commit();
	}

	/**
	 * 保存公司
	 */
	public void setCompany(CompanyBean companyBean, Context context) {
		sp = context.getSharedPreferences("company", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("img", companyBean.getImg());
		editor.putString("title", companyBean.getTitle());
		editor.putInt("id", companyBean.getId());
		editor.putString("domain", companyBean.getDomain());
		editor.commit();
	}

	/**
	 * Only id is overwritten; img, title and domain keep the values from the last setCompany.
	 */
	public void updateCompanyId(int companyId, Context context) {
		sp = context.getSharedPreferences("company", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("id", companyId);
		editor.commit();
	}

	public CompanyBean getCompany(Context context) {
		sp = context.getSharedPreferences("company", Context.MODE_PRIVATE);
		CompanyBean companyBean = new CompanyBean();
		// With no company saved this gives 0, which callers then append to URLs as cid=0.
		companyBean.setId(sp.getInt("id", 0));
		companyBean.setTitle(sp.getString("title", ""));
		companyBean.setImg(sp.getString("img",""));
		companyBean.setDomain(sp.getString("domain",""));
		return companyBean;
	}

	public void clearCompanyId(Context context) {
		sp = context.getSharedPreferences("company", Context.MODE_PRIVATE);
		// clear wipes the whole "company" file, so title, img and domain are removed along with
		// id.
		sp.edit().clear().commit();
	}
}
