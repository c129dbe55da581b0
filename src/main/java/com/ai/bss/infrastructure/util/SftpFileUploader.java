/*
 * Transfers files to and from an SFTP server over one JSch session and SFTP channel held in static
 * fields, so every caller shares them. Each transfer first calls getSftpConnect, which builds the
 * session and channel only when none is connected, then changes to the remote directory and
 * streams the file. Upload and download close the session in their finally blocks, so each
 * transfer opens a fresh connection. The transfer methods are static synchronized, so transfers
 * run one at a time on the class lock and one caller cannot close the channel while another is
 * using it.
 */
package com.ai.bss.infrastructure.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class SftpFileUploader {
	private static final Logger log = LoggerFactory.getLogger(SftpFileUploader.class);

	/**
	 * Shared by all calls, replaced by getSftpConnect whenever it is null or no longer connected,
	 * and disconnected at the end of each transfer.
	 */
	private static Session session = null;
	private static ChannelSftp channelSftp = null;

	public static synchronized Session getSftpConnect(String remoteHost, int port, String username, String password)
			throws JSchException {
		// A session closed by an earlier transfer fails isConnected, so a new session and channel
		// are built here rather than reused.
		if (session == null || !session.isConnected()) {
			log.info("remoteHost:" + remoteHost);
			log.info("port:" + port);
			log.info("username:" + username);
			JSch jsch = new JSch();
			// Host keys are read from known_hosts in the user's home .ssh directory. With
			// StrictHostKeyChecking set to yes below, connect throws JSchException if the server's
			// key is not listed there.
			jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
			session = jsch.getSession(username, remoteHost, port);
			session.setPassword(password);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();
			// The channel is stored beside the session because the transfer methods use
			// channelSftp directly.
			channelSftp = (ChannelSftp) session.openChannel("sftp");
			channelSftp.connect();
		}
		return session;
	}

	public static synchronized void uploadSftp(String remoteHost, int port, String username, String password, String fileName,
			MultipartFile multipartFile, String remoteDirectory) throws IOException, JSchException {
		try {
			log.info("fileName:" + fileName);
			log.info("remoteDirectory:" + remoteDirectory);
			getSftpConnect(remoteHost, port, username, password);
		} catch (JSchException e) {
			throw new JSchException("与sftp服务器建立连接失败");
		}
		// The stream overload calls getSftpConnect again, which does nothing now that the session
		// is connected.
		uploadSftp(remoteHost, port, username, password, fileName, multipartFile.getInputStream(), remoteDirectory);
	}

	public static synchronized void uploadSftp(String remoteHost, int port, String username, String password, String fileName,
			InputStream inputStream, String remoteDirectory) throws JSchException {
		try {
			getSftpConnect(remoteHost, port, username, password);
		} catch (JSchException e) {
			throw new JSchException("与sftp服务器建立连接失败");
		}

		try {
			// put stores fileName relative to the directory chosen by cd, so that directory must
			// already exist on the server.
			channelSftp.cd(remoteDirectory);
			channelSftp.put(inputStream, fileName);
			inputStream.close();
			log.info("File transfered successfully to host.");
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new RuntimeException(ex);
		} finally {
			// Closing the session here makes the next call's isConnected check fail, so each
			// upload reconnects.
			channelSftp.exit();
			channelSftp.disconnect();
			session.disconnect();
		}
	}

	/**
	 * downloadFile reads the whole file into memory, so the returned stream needs no connection
	 * and can still be read after the session is closed.
	 */
	public static InputStream getFileStream(String remoteHost, int port, String username, String password,
			String remoteFilePath, String remoteFileName) throws JSchException, IOException {
		byte[] fileBytes = downloadFile(remoteHost, port, username, password, remoteFilePath, remoteFileName);
		return new ByteArrayInputStream(fileBytes);
	}

	public static synchronized byte[] downloadFile(String remoteHost, int port, String username, String password,
			String remoteFilePath, String remoteFileName) throws IOException, JSchException {
		try {
			getSftpConnect(remoteHost, port, username, password);
		} catch (JSchException e) {
			throw new JSchException("与sftp服务器建立连接失败");
		}

		OutputStream outputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		InputStream inputStream = null;
		try {
			channelSftp.cd(remoteFilePath);
			inputStream = channelSftp.get(remoteFileName);
			// The remote stream is first copied to a local temp file in 1024-byte chunks, and the
			// temp file is then read back into a byte array.
			File tempFile = File.createTempFile("temp", ".tmp");
			outputStream = new FileOutputStream(tempFile);
			byte[] buffer = new byte[1024];
			int bytesRead = -1;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			inputStream.close();
			byteArrayOutputStream = new ByteArrayOutputStream();
			FileInputStream fileInputStream = new FileInputStream(tempFile);
			buffer = new byte[1024];
			bytesRead = -1;
			while ((bytesRead = fileInputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, bytesRead);
			}
			fileInputStream.close();
			byte[] fileBytes = byteArrayOutputStream.toByteArray();
			tempFile.delete();
			return fileBytes;
		} catch (SftpException e) {
			throw new RuntimeException(e);
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
			}
			// As with upload, the session is closed after every download, whether it succeeds or
			// fails.
			channelSftp.exit();
			session.disconnect();
		}
	}

	public static void main(String[] args) throws FileNotFoundException, JSchException {
		// SFTP server details
		String remoteHost = System.getProperty("sftp.host", "10.19.30.4");
		// Settings come from system properties such as sftp.host and sftp.port, with the given
		// values as fallbacks. A non-numeric sftp.port makes parseInt throw NumberFormatException.
		int port = Integer.parseInt(System.getProperty("sftp.port", "22022"));
		String username = System.getProperty("sftp.username", "sftpuser");
		String password = System.getProperty("sftp.password", "<password>");
		String localFile = System.getProperty("sftp.localFile", "D:\\物联网模型 v0.7.0.pdm");
		String remoteDirectory = System.getProperty("sftp.remoteDirectory", "/home/sftpuser/data/sftp/");

		File localFileObj = new File(localFile);
		InputStream inputStream = new FileInputStream(localFileObj);
		uploadSftp(remoteHost, port, username, password, localFileObj.getName(), inputStream, remoteDirectory);
	}
}
