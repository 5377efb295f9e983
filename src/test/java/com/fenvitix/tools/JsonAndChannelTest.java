/*
 * Checks that the SDK's result and notice classes fill their fields from JSON and from their
 * constructors, and that two channel readers find a channel id in an APK. zip writes a one-entry
 * archive in memory, and signedApk splices an ID-value signing block in front of its central
 * directory; channelReaders writes these to files in the temporary folder and hands them to each
 * reader.
 */
package com.fenvitix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.analytics.INTLAutoEventResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.notice.INTLNoticeInfo;
import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonAndChannelTest {
  /**
   * JUnit makes this folder before each test and deletes it, with the files made in it,
   * afterwards.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void noticeWithContentsAndPictures() throws Exception {
    INTLNoticeInfo notice = new INTLNoticeInfo("{\"noticeID\":7,\"appID\":\"g1\",\"contentList\":["
        + "{\"contentID\":1,\"title\":\"Patch\",\"pictureList\":[{\"url\":\"https://cdn/a.png\",\"hash\":\"h\"}]},"
        + "{\"contentID\":2,\"title\":\"Event\"}]}");
    assertEquals(7, notice.notice_id_);
    assertEquals("g1", notice.app_id_);
    assertEquals(2, notice.content_list_.size());
    assertEquals("Patch", notice.content_list_.get(0).title_);
    assertEquals("https://cdn/a.png", notice.content_list_.get(0).picture_list_.get(0).url_);
    // A content without a pictureList is expected to leave the field null, not an empty list.
    assertNull(notice.content_list_.get(1).picture_list_);
    // Absent keys keep the defaults.
    assertEquals(0, notice.status_);
    assertNull(notice.extra_data_);
  }

  @Test
  public void superclassFieldsFullListNamesAndIntConstructors() throws Exception {
    // These keys differ from the fields they are checked against: need_name_auth is expected in
    // real_name_auth_, the string "9" as the int 9, and the expiry, which needs more than 32 bits,
    // as a long.
    INTLAuthResult auth = new INTLAuthResult("{\"ret_code\":3,\"ret_msg\":\"bad\",\"openid\":\"o1\","
        + "\"channelid\":\"9\",\"need_name_auth\":true,\"token_expire_time\":1700000000000}");
    assertEquals(3, auth.ret_code_);
    assertEquals("bad", auth.ret_msg_);
    assertEquals("o1", auth.openid_);
    assertEquals(9, auth.channelid_);
    assertEquals(true, auth.real_name_auth_);
    assertEquals(1700000000000L, auth.token_expire_time_);

    INTLAutoEventResult events = new INTLAutoEventResult(
        "{\"count\":1,\"events\":[{\"event\":\"login\",\"channel\":\"Facebook\",\"params\":[{},{}]}]}");
    assertEquals("login", events.auto_event_info_.get(0).event_);
    assertEquals(2, events.auto_event_info_.get(0).params_.size());
    assertNotNull(events.auto_event_info_.get(0).params_.get(1));

    // Argument order as the assertion reads it: method id, return code, message, third-party code,
    // third-party message.
    INTLResult full = new INTLResult(106, 9999, "msg", -1, "third");
    assertEquals("106 9999 msg -1 third", full.method_id_ + " " + full.ret_code_ + " " + full.ret_msg_ + " "
        + full.third_code_ + " " + full.third_msg_);
    // This form takes no method id, so method_id_ is expected to stay 0.
    INTLResult codes = new INTLResult(9999, -1, "FirebaseApp is null");
    assertEquals("0 9999 -1 FirebaseApp is null",
        codes.method_id_ + " " + codes.ret_code_ + " " + codes.third_code_ + " " + codes.third_msg_);
    INTLAuthResult cancel = new INTLAuthResult(5, 2, 13, "Cancelled");
    assertEquals("5 2 13 Cancelled",
        cancel.method_id_ + " " + cancel.ret_code_ + " " + cancel.third_code_ + " " + cancel.third_msg_);
  }

  /**
   * The stream must be closed before toByteArray, because closing writes the central directory and
   * end record, including the comment when one is set.
   */
  private static byte[] zip(String comment) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      zip.putNextEntry(new ZipEntry("classes.dex"));
      zip.write("dex".getBytes(StandardCharsets.UTF_8));
      zip.closeEntry();
      if (comment != null) zip.setComment(comment);
    }
    return bytes.toByteArray();
  }

  /** An APK whose signing block, before the central directory, carries the given pairs. */
  private File signedApk(int id, String value) throws Exception {
    byte[] zip = zip(null);
    ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
    // The end record is 22 bytes only when the comment is empty, hence zip(null); its 4-byte
    // central directory offset starts at byte 16.
    int eocd = zip.length - 22;
    int centralDirectory = in.getInt(eocd + 16);
    byte[] data = value.getBytes(StandardCharsets.UTF_8);
    ByteBuffer signer = ByteBuffer.allocate(8 + 4 + 3).order(ByteOrder.LITTLE_ENDIAN);
    // Each pair is an 8-byte length covering the 4-byte id and the value, then the id, then the
    // value; this first pair has a fixed id and three zero bytes.
    signer.putLong(4 + 3).putInt(0x7109871a).put(new byte[3]);
    ByteBuffer channel = ByteBuffer.allocate(8 + 4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
    channel.putLong(4 + data.length).putInt(id).put(data);
    // The size counts the pairs, the trailing size copy (8) and the 16-byte magic, but not the
    // leading size field, hence +8 below: for "1000123" that is 15 + 19 + 24 = 58, and 66 bytes in
    // all.
    long size = signer.capacity() + channel.capacity() + 24;
    ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
    block.putLong(size).put(signer.array()).put(channel.array()).putLong(size)
        .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
    ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
    out.put(zip, 0, centralDirectory).put(block.array()).put(zip, centralDirectory, zip.length - centralDirectory);
    // The end record's offset field now points at the shifted central directory, so the block ends
    // exactly where the directory begins.
    out.putInt(eocd + block.capacity() + 16, centralDirectory + block.capacity());
    File apk = dir.newFile();
    Files.write(apk.toPath(), out.array());
    return apk;
  }

  @Test
  public void channelReaders() throws Exception {
    assertEquals("1000123", ApkChannelTool.readChannel(signedApk(ApkChannelTool.CHANNEL_BLOCK_ID, "1000123").getPath()));
    assertNull(ApkChannelTool.readChannel(signedApk(0x12345678, "other").getPath()));
    File unsigned = dir.newFile();
    // This archive has no signing block and carries the channel only in its comment, so the v2
    // reader is expected to give null and the v1 reader the comment's text.
    Files.write(unsigned.toPath(), zip("20000456"));
    assertNull(ApkChannelTool.readChannel(unsigned.getPath()));
    assertEquals("20000456", ApkExternalInfoTool.readChannelId(unsigned));
    Files.write(unsigned.toPath(), zip(null));
    assertNull(ApkExternalInfoTool.readChannelId(unsigned));
  }
}
