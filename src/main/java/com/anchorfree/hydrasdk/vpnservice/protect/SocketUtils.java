/*
 * Turns a raw integer descriptor into the FileDescriptor and Socket objects that
 * Network.bindSocket accepts. DescriptorSetter writes the number into one shared FileDescriptor
 * through reflection. FdSocket wraps that object in a Socket whose FdSocketImpl only carries the
 * descriptor and does nothing else. Callers must read the shared descriptor right after
 * constructing a setter, before another setter overwrites it.
 */
package com.anchorfree.hydrasdk.vpnservice.protect;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketOptions;

public class SocketUtils {

    // Writes a raw descriptor number into a shared FileDescriptor via reflection.
    static class DescriptorSetter {
        /**
         * One instance is shared by every setter, so each construction replaces the number seen by
         * all holders of this object.
         */
        public static final FileDescriptor descriptor = new FileDescriptor();

        /**
         * Stays null if neither field name exists; in that case set throws a NullPointerException
         * that the catch below does not handle.
         */
        private static Field descriptorField;

        static {
            try {
                descriptorField = FileDescriptor.class.getDeclaredField("descriptor");
                descriptorField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                // The JVM, where Robolectric runs the app, names the field "fd".
                try {
                    descriptorField = FileDescriptor.class.getDeclaredField("fd");
                    descriptorField.setAccessible(true);
                } catch (NoSuchFieldException ignored) {
                }
            }
        }


        public DescriptorSetter(int fd) {
            try {
                descriptorField.set(descriptor, fd);
            } catch (IllegalAccessException e) {
                // ignore
            }
        }
    }


    // Socket implementation that only carries a descriptor, so it can be passed to Network.bindSocket(Socket).
    private static class FdSocketImpl extends SocketImpl {

        public FdSocketImpl(FileDescriptor descriptor) {
            // fd is SocketImpl's protected descriptor field, and it is all this implementation
            // keeps.
            fd = descriptor;
        }

        @Override
        protected void create(boolean stream) {
        }

        @Override
        protected void connect(String host, int port) {
        }

        @Override
        protected void connect(InetAddress address, int port) {
        }

        @Override
        protected void connect(SocketAddress address, int timeout) {
        }

        @Override
        protected void bind(InetAddress host, int port) {
        }

        @Override
        protected void listen(int backlog) {
        }

        @Override
        protected void accept(SocketImpl s) {
        }

        @Override
        protected InputStream getInputStream() {
            return null;
        }

        @Override
        protected OutputStream getOutputStream() {
            return null;
        }

        @Override
        protected int available() {
            return 0;
        }

        @Override
        protected void close() {
        }

        @Override
        protected void sendUrgentData(int data) {
        }

        @Override
        public Object getOption(int optID) {
            // SO_REUSEADDR reports true; any other option gets a plain Object rather than a typed
            // value.
            if (optID == SocketOptions.SO_REUSEADDR) {
                return Boolean.TRUE;
            } else {
                return new Object();
            }
        }

        @Override
        public void setOption(int optID, Object value) {

        }
    }


    static class FdSocket extends Socket {

        /**
         * Socket's constructor taking a SocketImpl is protected, so a subclass is needed to pass
         * FdSocketImpl in.
         */
        public FdSocket(FileDescriptor descriptor) throws SocketException {
            super(new FdSocketImpl(descriptor));
        }
    }
}
