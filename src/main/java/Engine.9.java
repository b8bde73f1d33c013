import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.CommandListener;

public class Engine extends Device implements Runnable, CommandListener {

    private static String Client_host;
    private static short Client_port;
    private static String Client_path = "/session";
    private static int Client_user;
    private static int Client_sleep;
    private static byte Client_seqin;
    private static byte[] Client_key;
    private static long Client_seed;
    private static boolean Client_running = false;

    public static void Client_process(byte[] packet) throws IOException {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(packet));
        byte id = stream.readByte();
        byte seq = stream.readByte();
        int user = stream.readInt();

        // failures and redirects are always handled, anything else only when expected
        if (id != 50 && id != 40 && !Client_cancel(seq) && seq != Client_seqin) {
            return;
        }

        switch (id) {
            case 19:
                Listener.receiveOK(seq, stream.readByte());
                break;
            case 20:
                {
                    String session = stream.readUTF();
                    String message = stream.readUTF();
                    int count = stream.readInt();
                    long seed = stream.readLong();
                    Client_key = session.getBytes();
                    Client_user = user;
                    Client_seed = seed;
                    Listener.receiveHello(seq, session, message, count, seed);
                    break;
                }
            case 24:
                {
                    int interval = stream.readInt();
                    Listener.receivePoll(seq, interval);
                    Client_sleep = interval;
                    break;
                }
            case 25:
                Listener.receiveGoodbye(seq, stream.readByte(), stream.readInt(), stream.readInt());
                Client_running = false;
                break;
            case 28:
                {
                    long time = stream.readLong();
                    short count = stream.readShort();
                    Listener.receiveStart(seq, time, count);
                    for (int i = 0; i < count; i++) {
                        Listener.receiveTerm(seq, stream.readByte(), stream.readByte(), stream.readByte(),
                                stream.readUTF());
                    }
                    Listener.endStart(seq);
                    break;
                }
            case 29:
                Listener.receiveUpload(seq, stream.readInt());
                break;
            case 30:
                {
                    String title = stream.readUTF();
                    String subtitle = stream.readUTF();
                    short count = stream.readShort();
                    Listener.receiveScores(seq, title, subtitle, count);
                    for (int i = 0; i < count; i++) {
                        int rank = stream.readInt();
                        int score = stream.readInt();
                        String name = stream.readUTF();
                        long time = stream.readLong();
                        short dataCount = stream.readShort();
                        Listener.receiveScore(seq, rank, score, name, time, dataCount);
                        for (int j = 0; j < dataCount; j++) {
                            Listener.receiveData(seq, stream.readUTF(), stream.readLong());
                        }
                    }
                    Listener.endScores(seq);
                    break;
                }
            case 32:
                {
                    byte[] data = new byte[stream.readInt()];
                    if (data.length > 0) {
                        for (int read = stream.read(data); read < data.length; read += stream.read(data, read,
                                data.length - read)) {}
                    }
                    Listener.receiveGetData(seq, data);
                    break;
                }
            case 40:
                {
                    byte mode = stream.readByte();
                    String host = stream.readUTF();
                    short port = stream.readShort();
                    String path = stream.readUTF();
                    Listener.receiveRedirect(seq, mode, host, port, path);
                    Client_sendOK((byte) 40, true);
                    Client_host = host;
                    Client_port = port;
                    Client_path = path;
                    Client_connect();
                    switch (mode) {
                        case 1:
                            Client_cancel();
                            break;
                        case 2:
                            Client_retry();
                            break;
                        case 3:
                            Client_cancel();
                            Client_sendHello(new String(Client_key), true);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 42:
                {
                    String url = stream.readUTF();
                    String method = stream.readUTF();
                    boolean readContent = stream.readBoolean();
                    byte[] body = new byte[stream.readInt()];
                    if (body.length > 0) {
                        for (int read = stream.read(body); read < body.length; read += stream.read(body, read,
                                body.length - read)) {}
                    }
                    HttpConnection connection = null;
                    try {
                        connection = (HttpConnection) Connector.open(url);
                        connection.setRequestMethod(method);
                        short propertyCount = stream.readShort();
                        for (int i = 0; i < propertyCount; i++) {
                            connection.setRequestProperty(stream.readUTF(), stream.readUTF());
                        }
                        if (body.length > 0) {
                            DataOutputStream out = connection.openDataOutputStream();
                            out.write(body);
                            out.close();
                        }
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        DataOutputStream o = new DataOutputStream(buffer);
                        o.writeShort((short) connection.getResponseCode());
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        if (readContent) {
                            Client_pipe(connection.openInputStream(), content);
                        }
                        int headerCount;
                        for (headerCount = 0; connection.getHeaderFieldKey(headerCount) != null
                                || connection.getHeaderField(headerCount) != null; headerCount++) {}
                        o.writeInt(content.size());
                        o.write(content.toByteArray());
                        o.writeShort((short) headerCount);
                        for (int i = 0; i < headerCount; i++) {
                            String key = connection.getHeaderFieldKey(i);
                            String value = connection.getHeaderField(i);
                            o.writeUTF(key == null ? "" : key);
                            o.writeUTF(value == null ? "" : value);
                        }
                        Client_envelope((byte) 42, buffer.toByteArray(), seq, true);
                        o.close();
                        connection.close();
                        break;
                    } catch (Exception e) {
                        if (connection != null) {
                            connection.close();
                        }
                        Client_sendFailure((short) 4003, "Forward Failure",
                                e.getClass().getName() + ": " + e.getMessage());
                        break;
                    }
                }
            case 43:
                {
                    byte type = stream.readByte();
                    String question = stream.readUTF();
                    String text = stream.readUTF();
                    byte[] data = new byte[stream.readInt()];
                    if (data.length > 0) {
                        for (int read = stream.read(data); read < data.length; read += stream.read(data, read,
                                data.length - read)) {}
                    }
                    short count = stream.readShort();
                    Listener.receiveQA(seq, type, question, text, data, count);
                    for (int i = 0; i < count; i++) {
                        long answerId = stream.readLong();
                        String answer = stream.readUTF();
                        byte[] answerData = new byte[stream.readInt()];
                        if (answerData.length > 0) {
                            for (int read = stream.read(answerData); read < answerData.length; read += stream.read(
                                    answerData, read, answerData.length - read)) {}
                        }
                        Listener.receiveAnswer(seq, answerId, answer, answerData);
                    }
                    Listener.endQA(seq);
                    break;
                }
            case 44:
                Listener.receiveInput(seq, stream.readByte());
                break;
            case 45:
                Listener.receiveJoin(seq, user, stream.readLong());
                break;
            case 46:
                Listener.receiveLeave(seq, user, stream.readLong());
                break;
            case 47:
                Listener.receiveMessage(seq, user, stream.readUTF());
                break;
            case 48:
                Listener.receiveParcel(seq, user, stream);
                break;
            case 50:
                {
                    short code = stream.readShort();
                    String message = stream.readUTF();
                    String detail = stream.readUTF();
                    if (code == 1001) {
                        Client_sendHello(new String(Client_key), true);
                        Client_retry();
                        break;
                    }
                    Client_cancel(seq);
                    if (code == 2001) {
                        Client_running = false;
                    }
                    Listener.receiveFailure(seq, code, message, detail);
                    break;
                }
            default:
                try {
                    Client_sendFailure((short) 4002, "Game Failure", "Protocol Not Found. (" + id + ")");
                    break;
                } catch (IOException e) {
                    break;
                }
        }
        stream.close();
    }
}
