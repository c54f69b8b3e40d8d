// Stand-in for the office server's chat server (the native chat, ucType "local"): the served Apache Vysper XMPP server, embedded, signing users in with the office server's tokens.
package officeserver;

import com.google.gson.JsonObject;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The chat server on a free port of 127.0.0.1, its domain the server's identifier. A user's jid is
 * their id at that domain ("-1001@standin-office-1"); they sign in (SASL PLAIN, after STARTTLS with
 * the self-signed certificate of data/chat-tls.jks) with the token the office server issued to
 * them at sign-in, and a wrong one is refused. Vysper routes messages and presence between the
 * signed-in users and answers every iq itself (service discovery, roster, else an error).
 */
public class ChatServer {
    private final XMPPServer xmpp;
    private final Acceptor acceptor = new Acceptor();
    final String domain;

    ChatServer(File dataDir, OfficeState state) throws IOException {
        domain = OfficeState.text(state.server, "identifier");
        xmpp = new XMPPServer(domain);
        xmpp.addEndpoint(acceptor);
        OfficeAccounts accounts = new OfficeAccounts(state);
        OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
        storage.add(accounts);
        storage.add(new MemoryRosterManager());
        xmpp.setStorageProviderRegistry(storage);
        xmpp.setTLSCertificateInfo(new File(dataDir, "chat-tls.jks"), "standin");
        try {
            xmpp.start();
        } catch (Exception e) {
            throw new IOException("the chat server did not start", e);
        }
    }

    int getPort() {
        return acceptor.nio.getLocalAddress().getPort();
    }

    /** The user's jid. */
    String jid(JsonObject user) {
        return OfficeState.text(user, "id") + "@" + domain;
    }

    void stop() {
        xmpp.stop();
    }

    /** Vysper's TCP endpoint, bound to 127.0.0.1 only. */
    private static class Acceptor implements Endpoint {
        private ServerRuntimeContext context;
        private NioSocketAcceptor nio;

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        @Override
        public void start() throws IOException {
            nio = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder filters = new DefaultIoFilterChainBuilder();
            filters.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            nio.setFilterChainBuilder(filters);
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
            handler.setServerRuntimeContext(context);
            nio.setHandler(handler);
            nio.bind(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void stop() {
            nio.unbind();
            nio.dispose();
        }
    }

    /** The accounts are the office server's users; the password is a token it issued to the user. */
    private static class OfficeAccounts implements UserAuthorization, AccountManagement {
        private final OfficeState state;

        OfficeAccounts(OfficeState state) {
            this.state = state;
        }

        @Override
        public boolean verifyCredentials(Entity jid, String token, Object credentials) {
            return verifyCredentials(jid.getFullQualifiedName(), token, credentials);
        }

        @Override
        public boolean verifyCredentials(String username, String token, Object credentials) {
            JsonObject user = state.tokenUser(token);
            return user != null && OfficeState.text(user, "id").equals(username.split("@")[0]);
        }

        @Override
        public boolean verifyAccountExists(Entity jid) {
            for (JsonObject user : state.users) {
                if (OfficeState.text(user, "id").equals(jid.getNode())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void addUser(Entity jid, String password) {
            throw new UnsupportedOperationException("the accounts are the office server's users");
        }

        @Override
        public void changePassword(Entity jid, String password) {
            throw new UnsupportedOperationException("the accounts are the office server's users");
        }
    }
}
