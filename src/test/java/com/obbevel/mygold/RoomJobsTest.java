/*
 * Drives the room, contact and user-card screens under Robolectric and checks each UI action
 * twice: once on screen, and once through direct calls to the backend that `call` reaches. Static
 * helpers from ChatListJobsTest do the shared work: they create users, post messages, start the
 * main screen, pick tabs and find rows. `user()` returns an array whose first element is the user
 * id and whose second is what `call` takes as the acting user. `room()` and `returnResult()` add
 * two things: a room created through the API, and the result hand-off between activities. Tests
 * walk screens in order with `h.follow()` and wait on async work with bounded `idle` polling
 * loops.
 */
package com.obbevel.mygold;

import static com.obbevel.mygold.ChatListJobsTest.call;
import static com.obbevel.mygold.ChatListJobsTest.clickText;
import static com.obbevel.mygold.ChatListJobsTest.gone;
import static com.obbevel.mygold.ChatListJobsTest.row;
import static com.obbevel.mygold.ChatListJobsTest.say;
import static com.obbevel.mygold.ChatListJobsTest.shows;
import static com.obbevel.mygold.ChatListJobsTest.start;
import static com.obbevel.mygold.ChatListJobsTest.tab;
import static com.obbevel.mygold.ChatListJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obbevel.mygold.chat.ChatRoomActivity;
import com.obbevel.mygold.chat.CreateRoomActivity;
import com.obbevel.mygold.chat.FriendInfoActivity;
import com.obbevel.mygold.chat.RoomSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** C17–C23: rooms, contacts and user cards. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {
    @Before
    @org.junit.After
    public void freshProcess() throws Exception {
        new ChatListJobsTest().freshProcess();
    }

    /** Hands the finished activity's result back to the one that asked for it. */
    static void returnResult(Activity from, Activity to) {
        // Delivers the result by hand: the finishing activity's launch intent, result code and
        // result data go to the caller's onActivityResult. It then idles 300 ms so the caller can
        // redraw before anything is asserted.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppHarness.idle(300);
    }

    /** A room made by owner (a user on another phone); returns its id. */
    static String room(String[] owner, String name) {
        // Creates the room through the API as `owner`, not through the form. The name is spliced
        // into the JSON as is, so names passed here must not contain quotes or backslashes. The
        // new room's id is read back from `roomId`.
        return call(owner[1], "POST", "mychat/rooms/create", "{\"name\":\"" + name + "\",\"type\":\"chat\",\"desc\":\"\"}").get("roomId").getAsString();
    }

    @Test
    public void c19_createRoomChecksFormUploadsAvatarAndOpensRoom() throws Exception {
        AppHarness h = new AppHarness();
        MainActivityV2 main = start(h, "j12-c19");
        tab(main, "create_room");
        h.follow();
        // Opening the create tab starts the form, and the form at once starts a type picker. That
        // is why the picker is the newest activity and the form is the one just before it.
        CreateRoomActivity form = (CreateRoomActivity) h.activities.get(h.activities.size() - 2);
        Activity types = h.activities.get(h.activities.size() - 1);
        assertTrue(AppHarness.texts().toString(), shows("闲聊"));
        // Picks the first type in the picker. The form only shows it after `returnResult` passes
        // the picker's answer back.
        AppHarness.click("select1");
        returnResult(types, form);
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("闲聊"));

        AppHarness.click("upload_picture");
        h.follow();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture chooser goes to another app, so its intent is recorded in `h.outside` rather
        // than started. The test takes that intent and answers it itself with the PNG file's Uri.
        Intent pick = h.outside.remove(h.outside.size() - 1);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Waits up to 60 × 250 ms = 15 s for the upload to set `avatarUrl`. The check at the end
        // compares the server's avatar against this value.
        for (int i = 0; i < 60 && form.avatarUrl == null; i++) AppHarness.idle(250);

        EditText name = form.findViewById(com.obbevel.duoduo.R.id.name);
        // With a one-character name, the submit button stays disabled even with the agreement box
        // ticked.
        name.setText("群");
        AppHarness.click("checkbox_1");
        assertFalse("one character is not a name", form.findViewById(com.obbevel.duoduo.R.id.button).isEnabled());
        name.setText("j12 读书会");
        // This second click unticks the box, so a valid name alone must still leave the button
        // disabled. The next click ticks it again before submitting.
        AppHarness.click("checkbox_1");
        assertFalse("the agreement is not ticked", form.findViewById(com.obbevel.duoduo.R.id.button).isEnabled());
        AppHarness.click("checkbox_1");
        AppHarness.click("button");
        for (int i = 0; i < 60 && !form.isFinishing(); i++) AppHarness.idle(250);
        Activity room = h.follow();
        assertEquals(ChatRoomActivity.class, room.getClass());
        // The room title carries the member count in brackets; a new room holds only its creator,
        // so the count is 1.
        assertTrue(AppHarness.texts().toString(), shows("j12 读书会(1)"));
        String[] other = user("j12-c19-other");
        // A second user searches public rooms by the URL-encoded room name. The first hit's avatar
        // must be the URL the form uploaded.
        String avatar = call(other[1], "GET", "mychat/rooms/search/public?keyword=j12%20%E8%AF%BB%E4%B9%A6%E4%BC%9A", null)
                .getAsJsonArray("items").get(0).getAsJsonObject().get("avatar").getAsString();
        assertEquals(form.avatarUrl, avatar);
    }

    @Test
    public void c18_contactsSearchesFriendsAndChats() {
        String me = user("j12-c18-me")[0];
        String[] friend = user("j12-c18-friend");
        // A message from the friend is what makes them appear in my contacts. They show under the
        // default name 用户 followed by their id.
        say(friend, "user", me, "加个好友");
        String name = "用户" + friend[0];
        AppHarness h = new AppHarness();
        tab(start(h, "j12-c18-me"), "contacts");
        assertTrue(AppHarness.texts().toString(), shows(name));
        ((EditText) AppHarness.find("search_text")).setText("没有这个人");
        AppHarness.click("search");
        assertTrue(AppHarness.texts().toString(), gone(name));
        AppHarness.click("clear");
        ((EditText) AppHarness.find("search_text")).setText(friend[0].substring(2));
        AppHarness.click("search");
        assertTrue(AppHarness.texts().toString(), shows(name));
        clickText("聊天");
        Activity room = h.follow();
        assertEquals(ChatRoomActivity.class, room.getClass());
        // 聊天 opens the one-to-one room, whose `id` extra is the friend's user id.
        assertEquals(friend[0], room.getIntent().getStringExtra("id"));
    }

    @Test
    public void c18_contactsNextPageKeepsTheSearchedName() {
        String me = user("j28-c18-me")[0];
        // Fourteen users message me, but only the first 11 are renamed with the j28甲 prefix; the
        // last 3 keep their default names. A search for the prefix should therefore match exactly
        // 11.
        for (int i = 0; i < 14; i++) {
            String[] f = user("j28-c18-f" + i);
            if (i < 11) call(f[1], "POST", "mychat/users/update", "{\"name\":\"j28甲" + i + "\"}");
            say(f, "user", me, "你好");
        }
        AppHarness h = new AppHarness();
        MainActivityV2 main = start(h, "j28-c18-me");
        tab(main, "contacts");
        ((EditText) AppHarness.find("search_text")).setText("j28甲");
        AppHarness.click("search");
        assertTrue(AppHarness.texts().toString(), shows("j28甲0"));
        AppHarness.click("clear");
        ChatListJobsTest.scrollToEnd();
        com.obbevel.mygold.chat.ContactsFragment contacts = (com.obbevel.mygold.chat.ContactsFragment) main.currentFragment;
        // Waits until more than 10 rows exist, meaning a second page has arrived. With 11 matches,
        // that is 10 on the first page and 1 on the next. An unfiltered next page would add the 3
        // unnamed users instead.
        for (int i = 0; i < 60 && contacts.adapter.getData().size() <= 10; i++) AppHarness.idle(250);
        assertEquals(11, contacts.adapter.getData().size());
        // Every loaded row, including those from the next page, must still match the searched
        // prefix.
        for (Object r : contacts.adapter.getData()) assertTrue(((com.obbevel.mygold.chat.service.ChatsServiceBackend.Friend) r).name.startsWith("j28甲"));
    }

    @Test
    public void c21_userCardCopiesUidAndDeletesFriend() {
        String me = user("j12-c21-me")[0];
        String[] friend = user("j12-c21-friend");
        say(friend, "user", me, "你好");
        AppHarness h = new AppHarness();
        tab(start(h, "j12-c21-me"), "contacts");
        assertTrue(shows("用户" + friend[0]));
        // The friend is my only contact, so row 0 is their card.
        row(0).performClick();
        FriendInfoActivity card = (FriendInfoActivity) h.follow();
        assertTrue(AppHarness.texts().toString(), shows("删除好友"));
        assertTrue(AppHarness.texts().contains(friend[0]));
        // Tapping the id box copies the friend's uid to the system clipboard.
        AppHarness.click("number_box");
        ClipboardManager cm = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(friend[0], cm.getPrimaryClip().getItemAt(0).getText().toString());
        AppHarness.click("delete");
        clickText("确定删除联系人");
        for (int i = 0; i < 60 && !card.isFinishing(); i++) AppHarness.idle(250);
        assertTrue(card.isFinishing());
        // The deletion is checked from the friend's side: they must no longer count me as a
        // friend.
        assertFalse(call(friend[1], "GET", "mychat/friends/info?friendUid=" + me, null).get("isFriend").getAsBoolean());
    }

    @Test
    public void c17_c22_ownerOpensMembersFromRoomAllowsAndRemoves() {
        String[] me = user("j12-c22-owner");
        String roomId = room(me, "j12 管理群");
        String[] asker = user("j12-c22-asker"), member = user("j12-c22-member");
        // Both users ask to join, but only `member` is allowed through the API. `asker` is left
        // pending, so the members screen shows one 允许加入 button.
        for (String[] u : new String[][]{asker, member}) {
            call(u[1], "POST", "mychat/rooms/request", "{\"roomType\":\"room\",\"roomId\":\"" + roomId + "\"}");
        }
        call(me[1], "POST", "mychat/rooms/allow", "{\"roomType\":\"room\",\"roomId\":\"" + roomId + "\",\"member\":\"" + member[0] + "\"}");
        AppHarness h = new AppHarness();
        tab(start(h, "j12-c22-owner"), "mychat");
        assertTrue(shows("j12 管理群"));
        row(0).performClick();
        h.follow();
        AppHarness.click("more_btn");
        Activity setting = h.follow();
        assertEquals(RoomSettingActivity.class, setting.getClass());
        assertTrue(AppHarness.texts().toString(), shows("ID: " + roomId));
        // From the room, the path runs: more_btn opens settings, then members_row opens the member
        // list.
        AppHarness.click("members_row");
        h.follow();
        assertTrue(AppHarness.texts().toString(), shows("允许加入"));
        clickText("允许加入");
        assertTrue(AppHarness.texts().toString(), gone("允许加入"));
        // Enters removal mode, then searches by `member`'s id so only that row stays and the
        // asker's row is filtered out.
        AppHarness.click("delete");
        ((EditText) AppHarness.find("search_text")).setText(member[0]);
        AppHarness.click("search");
        assertTrue(AppHarness.texts().toString(), gone("用户" + asker[0]));
        clickText("移出");
        clickText("确定移出");
        assertTrue(AppHarness.texts().toString(), gone("用户" + member[0]));
        // After the removal, the public member list holds the owner and the newly allowed asker,
        // which makes 2.
        assertEquals(2, call(asker[1], "GET", "mychat/rooms/members/public?roomType=room&roomId=" + roomId, null).getAsJsonArray("items").size());
    }

    @Test
    public void c23_ownerEditsRoomDescriptionAskedOnBack() {
        String[] me = user("j12-c23-owner");
        String roomId = room(me, "j12 介绍群");
        AppHarness h = new AppHarness();
        tab(start(h, "j12-c23-owner"), "contacts");
        // The groups list under contacts opens the room's settings directly, not the chat room.
        AppHarness.click("groups");
        assertTrue(AppHarness.texts().toString(), shows("j12 介绍群"));
        row(0).performClick();
        Activity setting = h.follow();
        AppHarness.click("desc_row");
        Activity desc = h.follow();
        assertTrue(AppHarness.texts().toString(), shows("保存"));
        ((EditText) AppHarness.find("desc")).setText("周六下午打球");
        // Leaving with an unsaved edit brings up a save prompt; 保存修改 saves before the page closes.
        AppHarness.click("back_btn");
        clickText("保存修改");
        for (int i = 0; i < 60 && !desc.isFinishing(); i++) AppHarness.idle(250);
        // The settings page only shows the new description once the description page's result is
        // handed back.
        returnResult(desc, setting);
        assertTrue(AppHarness.texts().toString(), shows("周六下午打球"));
        // Reads the public room info with no user, to confirm the saved description is visible to
        // anyone.
        assertEquals("周六下午打球", call(null, "GET", "mychat/rooms/info/public?roomType=room&roomId=" + roomId, null).get("desc").getAsString());
    }
}
