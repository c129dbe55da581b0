/*
 * Tests SftpFileUploader against an Apache SSHD server started once for the class on a free
 * loopback port, with password login. Its virtual file system is rooted at the temporary folder's
 * root directory, so the remote path /upload is the local folder root/upload and results can be
 * read straight from disk. user.home points at the temporary home for the whole class and is
 * restored afterwards.
 */
package com.ai.bss.infrastructure.util;

import static org.junit.jupiter.api.Assertions.*;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;

/** against an embedded SFTP server on 127.0.0.1, its host key in a known_hosts under a temporary user.home */
class SftpFileUploaderTest {
    private static final String HOST = "127.0.0.1";
    private static final String USER = "sftpuser";
    private static final String PASSWORD = "secret";

    /**
     * Static, so the same directory serves every test in the class.
     */
    @TempDir
    static Path folder;
    private static SshServer server;
    private static String userHome;
    private static String knownHost;
    private static Path remote;

    @BeforeAll
    static void startServer() throws Exception {
        remote = Files.createDirectories(folder.resolve("root/upload"));
        server = SshServer.setUpDefaultServer();
        server.setHost(HOST);
        // Port 0 lets the system choose a free port; server.getPort() gives the real one once the
        // server has started.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(folder.resolve("hostkey.ser")));
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(folder.resolve("root")));
        server.start();
        PublicKey hostKey = server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
        knownHost = "[" + HOST + "]:" + server.getPort() + " " + PublicKeyEntry.toString(hostKey) + "\n";
        // The old value is kept so that stopServer can put it back.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", folder.resolve("home").toString());
    }

    @AfterAll
    static void stopServer() throws Exception {
        System.setProperty("user.home", userHome);
        server.stop(true);
    }

    @BeforeEach
    void knowHostKey() throws Exception {
        // Rewritten before every test because connectionAndTransferFailures empties the file, so
        // tests pass in any order.
        Files.writeString(Files.createDirectories(folder.resolve("home/.ssh")).resolve("known_hosts"), knownHost);
    }

    @Test
    void upload() throws Exception {
        SftpFileUploader.uploadSftp(HOST, server.getPort(), USER, PASSWORD, "a.txt",
                new ByteArrayInputStream("stream".getBytes(StandardCharsets.UTF_8)), "/upload");
        assertEquals("stream", Files.readString(remote.resolve("a.txt")));

        MockMultipartFile file = new MockMultipartFile("file", "b.apk", null, "multipart".getBytes(StandardCharsets.UTF_8));
        // Same upload through the MultipartFile overload.
        SftpFileUploader.uploadSftp(HOST, server.getPort(), USER, PASSWORD, "b.apk", file, "/upload");
        assertEquals("multipart", Files.readString(remote.resolve("b.apk")));
    }

    @Test
    void download() throws Exception {
        Files.writeString(remote.resolve("c.txt"), "remote bytes");
        assertArrayEquals("remote bytes".getBytes(StandardCharsets.UTF_8),
                SftpFileUploader.downloadFile(HOST, server.getPort(), USER, PASSWORD, "/upload", "c.txt"));
        assertArrayEquals("remote bytes".getBytes(StandardCharsets.UTF_8),
                SftpFileUploader.getFileStream(HOST, server.getPort(), USER, PASSWORD, "/upload", "c.txt").readAllBytes());
    }

    @Test
    void concurrentUploads() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Callable<Object>> uploads = new ArrayList<>();
        // Eight uploads on four threads, each file named p0.txt to p7.txt and holding its own
        // name, so streams mixed up between parallel sessions would show as wrong content.
        for (int i = 0; i < 8; i++) {
            String name = "p" + i + ".txt";
            uploads.add(() -> {
                SftpFileUploader.uploadSftp(HOST, server.getPort(), USER, PASSWORD, name,
                        new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8)), "/upload");
                return null;
            });
        }
        for (Future<Object> upload : pool.invokeAll(uploads)) {
            upload.get();
        }
        pool.shutdown();
        for (int i = 0; i < 8; i++) {
            assertEquals("p" + i + ".txt", Files.readString(remote.resolve("p" + i + ".txt")));
        }
    }

    @Test
    void connectionAndTransferFailures() throws Exception {
        JSchException wrongPassword = assertThrows(JSchException.class, () -> SftpFileUploader.uploadSftp(HOST,
                server.getPort(), USER, "wrong", "d.txt", new ByteArrayInputStream(new byte[1]), "/upload"));
        // A rejected password surfaces as JSchException with this fixed message.
        assertEquals("与sftp服务器建立连接失败", wrongPassword.getMessage());

        RuntimeException missingDirectory = assertThrows(RuntimeException.class, () -> SftpFileUploader.uploadSftp(
                HOST, server.getPort(), USER, PASSWORD, "e.txt", new ByteArrayInputStream(new byte[1]), "/missing"));
        // A missing remote directory is reported as a RuntimeException wrapping the SftpException.
        assertInstanceOf(SftpException.class, missingDirectory.getCause());

        // With an empty known_hosts no key is known for the server. The download fails with the
        // same message as a wrong password, so the message alone does not tell the two apart.
        Files.writeString(folder.resolve("home/.ssh/known_hosts"), "");
        JSchException unknownHost = assertThrows(JSchException.class,
                () -> SftpFileUploader.downloadFile(HOST, server.getPort(), USER, PASSWORD, "/upload", "c.txt"));
        assertEquals("与sftp服务器建立连接失败", unknownHost.getMessage());
        // The upload with the wrong password left no file behind.
        assertFalse(Files.exists(remote.resolve("d.txt")));
    }

    @Test
    void mainUploadsTheNamedFile() throws Exception {
        Path local = Files.writeString(folder.resolve("local.pdm"), "model");
        // main takes host, port, credentials, local file and remote directory from sftp.* system
        // properties, and the file keeps its local name on the server.
        System.setProperty("sftp.host", HOST);
        System.setProperty("sftp.port", String.valueOf(server.getPort()));
        System.setProperty("sftp.username", USER);
        System.setProperty("sftp.password", PASSWORD);
        System.setProperty("sftp.localFile", local.toString());
        System.setProperty("sftp.remoteDirectory", "/upload");
        SftpFileUploader.main(new String[0]);
        assertEquals("model", Files.readString(remote.resolve("local.pdm")));
    }
}
