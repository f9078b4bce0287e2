/*
 * Stand-in for the app's server: sign-in, the signed-in user (/me), password changes, registration, phone
 * binding and the SMS codes they rest on. The SMS itself is the line printed on the console.
 */
package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

class AccountApi implements Router.Handler {

	/** The app's own check of a mobile number (FragmentPhone). */
	private static final Pattern MOBILE = Pattern.compile("^1(([378][0-9])|(5[^4,\\D])|(47))\\d{8}$");

	static void register(Router r) {
		AccountApi h = new AccountApi();
		r.add("POST", "/account", "login", h);
		r.add("POST", "/account/password", "password", h);
		r.add("POST", "/account/changepwd", "resetPassword", h);
		r.add("GET", "/account/judgeUserBindPhone", "phoneBound", h);
		r.add("POST", "/registeruser", "register", h);
		r.add("PUT", "/registeruser", "completeProfile", h);
		r.add("GET", "/judgeMobileRegister", "mobileRegistered", h);
		r.add("GET", "/getSMSCode", "sendSms", h);
		r.add("GET", "/judgesmscode", "checkSms", h);
		r.add("GET", "/me", "me", h);
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		if ("login".equals(route)) {
			login(call);
		} else if ("password".equals(route)) {
			changePassword(call);
		} else if ("resetPassword".equals(route)) {
			resetPassword(call);
		} else if ("phoneBound".equals(route)) {
			Store.User user = call.requireUser();
			if (user != null) {
				call.okText(String.valueOf(!isEmpty(user.mobile)), "成功");
			}
		} else if ("register".equals(route)) {
			register(call);
		} else if ("completeProfile".equals(route)) {
			completeProfile(call);
		} else if ("mobileRegistered".equals(route)) {
			String mobile = call.text("mobile");
			if (!MOBILE.matcher(mobile).matches()) {
				call.fail("请输入正确的手机号码");
			} else {
				call.okText(String.valueOf(call.getStore().userByMobile(mobile) != null), "成功");
			}
		} else if ("sendSms".equals(route)) {
			String mobile = call.text("mobile");
			if (!MOBILE.matcher(mobile).matches()) {
				call.fail("请输入正确的手机号码");
			} else {
				String code = call.getStore().sendSms(mobile);
				System.out.println("[stand-in] SMS to " + mobile + ": 您的验证码是 " + code);
				call.okText("ok", "验证码已发送");
			}
		} else if ("checkSms".equals(route)) {
			String problem = call.getStore().checkSms(call.text("mobile"), call.text("verifycode"));
			if (problem != null) {
				call.fail(problem);
			} else {
				call.okText("true", "验证成功");
			}
		} else if ("me".equals(route)) {
			Store.User user = call.requireUser();
			if (user != null) {
				if (call.header("device") != null) {
					user.device = call.header("device");
				}
				JsonObject data = call.getStore().userJson(user);
				data.addProperty("accessToken", call.header("access_token"));
				call.ok(data);
			}
		}
	}

	/** POST /account: userName (login name or mobile), password, from (eye.home: parents, eye.teacher: teachers). */
	private void login(Call call) throws IOException {
		String userName = call.text("userName");
		String password = call.param("password");
		String from = call.text("from");
		if (userName.length() == 0 || isEmpty(password)) {
			call.fail("请输入用户名和密码");
			return;
		}
		Store store = call.getStore();
		Store.User user = store.findLogin(userName);
		if (user == null || !password.equals(user.password)) {
			call.fail("用户名或密码错误");
			return;
		}
		if ("eye.home".equals(from) && user.isTeacher()) {
			call.fail("该账号是教师账号，请使用童桥校园版登录");
			return;
		}
		if ("eye.teacher".equals(from) && !user.isTeacher()) {
			call.fail("该账号是家长账号，请使用童桥家长版登录");
			return;
		}
		// signing in is the first of the daily points tasks
		store.touchPointsDay(user);
		if (user.pointsPassed == 0) {
			user.pointsPassed = 1;
			user.tqPoints += 2;
			call.addTask(2, "每日登录，积分+2");
		}
		JsonObject data = store.userJson(user);
		data.addProperty("accessToken", store.issueToken(user));
		call.ok(data, "登录成功");
	}

	/** POST /account/password (signed in): oldPassword, password, confirmPassword. */
	private void changePassword(Call call) throws IOException {
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		String problem = passwordProblem(call.param("password"), call.param("confirmPassword"));
		if (!user.password.equals(call.param("oldPassword"))) {
			call.fail("原密码错误");
		} else if (problem != null) {
			call.fail(problem);
		} else {
			user.password = call.param("password");
			call.ok(null, "密码修改成功");
		}
	}

	/** POST /account/changepwd: JSON mobile, verifycode, password, confirmpassword (forgotten password). */
	private void resetPassword(Call call) throws IOException {
		Store store = call.getStore();
		String mobile = call.jsonText("mobile");
		Store.User user = store.userByMobile(mobile);
		String smsProblem = store.checkSms(mobile, call.jsonText("verifycode"));
		String problem = passwordProblem(call.jsonText("password"), call.jsonText("confirmpassword"));
		if (user == null) {
			call.fail("该手机号未注册");
		} else if (smsProblem != null) {
			call.fail(smsProblem);
		} else if (problem != null) {
			call.fail(problem);
		} else {
			user.password = call.jsonText("password");
			store.useSms(mobile);
			call.ok(null, "密码修改成功");
		}
	}

	/** POST /registeruser: JSON PostRejistData; makes a parent (login name = mobile) and, if named, the baby. */
	private void register(Call call) throws IOException {
		Store store = call.getStore();
		String mobile = call.jsonText("mobile");
		String smsProblem = store.checkSms(mobile, call.jsonText("verifycode"));
		String problem = passwordProblem(call.jsonText("password"), call.jsonText("confirmpassword"));
		if (!MOBILE.matcher(mobile).matches()) {
			call.fail("请输入正确的手机号码");
		} else if (store.userByMobile(mobile) != null) {
			call.fail("该手机已经注册");
		} else if (smsProblem != null) {
			call.fail(smsProblem);
		} else if (problem != null) {
			call.fail(problem);
		} else {
			Store.User user = new Store.User();
			user.role = "parent";
			user.name = mobile;
			user.mobile = mobile;
			user.password = call.jsonText("password");
			String nickname = call.jsonText("nickname");
			user.nickName = nickname.length() > 0 ? nickname : mobile.substring(0, 3) + "****" + mobile.substring(7);
			user.displayName = user.nickName;
			user.sex = emptyToNull(call.jsonText("sex"));
			user.tqLevel = "1";
			String babyName = call.jsonText("babynickname");
			store.addUser(user);
			if (babyName.length() > 0) {
				Store.Kid kid = new Store.Kid();
				kid.name = babyName;
				kid.displayName = babyName;
				kid.sex = emptyToNull(call.jsonText("babysex"));
				kid.birthday = emptyToNull(call.jsonText("birthday"));
				user.kids.add(store.addKid(kid).id);
			}
			store.useSms(mobile);
			call.ok(null, "注册成功");
		}
	}

	/** PUT /registeruser (signed in): nickname, sex, the baby's name and sex, and the mobile with its SMS code. */
	private void completeProfile(Call call) throws IOException {
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		Store store = call.getStore();
		String mobile = call.jsonText("mobile");
		if (mobile.length() > 0 && !mobile.equals(user.mobile)) {
			Store.User other = store.userByMobile(mobile);
			String smsProblem = store.checkSms(mobile, call.jsonText("verifycode"));
			if (!MOBILE.matcher(mobile).matches()) {
				call.fail("请输入正确的手机号码");
				return;
			} else if (other != null) {
				call.fail("该手机已经绑定其他账号");
				return;
			} else if (smsProblem != null) {
				call.fail(smsProblem);
				return;
			}
			user.mobile = mobile;
			store.useSms(mobile);
		}
		if (call.jsonText("nickname").length() > 0) {
			user.nickName = call.jsonText("nickname");
			user.displayName = user.nickName;
		}
		if (call.jsonText("sex").length() > 0) {
			user.sex = call.jsonText("sex");
		}
		List<Store.Kid> kids = store.kidsOf(user);
		if (!kids.isEmpty()) {
			if (call.jsonText("babynickname").length() > 0) {
				kids.get(0).displayName = call.jsonText("babynickname");
			}
			if (call.jsonText("babysex").length() > 0) {
				kids.get(0).sex = call.jsonText("babysex");
			}
		}
		call.ok(null, "资料已保存");
	}

	/** What is wrong with a new password and its repetition, or null. */
	private static String passwordProblem(String password, String confirm) {
		if (isEmpty(password) || password.length() < 6 || password.length() > 24) {
			return "密码长度为6-24位";
		}
		if (!password.equals(confirm)) {
			return "两次输入的密码不一致";
		}
		return null;
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	private static String emptyToNull(String text) {
		return text.length() == 0 ? null : text;
	}
}
