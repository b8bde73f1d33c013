/*
 * Implements a client for a packet protocol over HTTP. Callers build a payload with Client_create
 * and the typed writers, then a commit wraps it in an envelope (status byte, length, command,
 * sequence, user id) and queues it. Client_start runs the send/receive loop on the calling thread.
 * Each pass batches all queued packets into one POST, feeds the packets in the response to
 * Client_process, then waits for Client_flush or a poll timeout. Packets that expect a reply stay
 * in Client_acknowledge until Client_cancel drops them by sequence number or Client_retry queues
 * them again.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.midlet.MIDlet;

public class Engine extends Device implements Runnable, CommandListener {

	// CONSTANTS: Configuration.

	private final static String[] Client_TRANSPORT = { "none", "http", "socket", "datagram" };
	/**
	 * Client_sendHello sends these six keys in this order, and it reads the first three from the
	 * "/play" resource.
	 */
	private final static String[] Client_PROPERTIES = { "game", "channel", "locale", "device", "version", "system" };

	// CONSTANTS: Protocol.

	private final static byte Client_SUCCESS = 1;
	/**
	 * Client_failure passes this as the status code to the listener.
	 */
	private final static byte Client_FAILURE = 0;

	/**
	 * Command tags, written as the third byte of each outgoing envelope after the status byte and
	 * the length.
	 */
	private final static byte Client_HELLO = 20;
	private final static byte Client_NAME = 21;
	private final static byte Client_FRIEND = 23;
	private final static byte Client_SCORES = 30;
	private final static byte Client_START = 28;
	private final static byte Client_OK = 19;

	private final static byte Client_UPLOAD = 29;
	private final static byte Client_SEGMENT = 48;

	private final static byte Client_PING = 24;
	private final static byte Client_GOODBYE = 25;

	private final static byte Client_REQUEST_INPUT = 44;
	private final static byte Client_RESPONSE_QA = 43;

	private final static byte Client_JOIN = 45;
	private final static byte Client_LEAVE = 46;
	private final static byte Client_MESSAGE = 47;

	private final static byte Client_GET_DATA = 32;
	private final static byte Client_SET_DATA = 33;

	private final static byte Client_OFFER = 60;
	private final static byte Client_META = 62;

	private final static byte Client_ERROR = 50;

	private final static byte Client_DEBUG = 51;

	// STATIC:			Transport.

	private static String Client_title = "Connection Failed";
	private static String Client_body = "Check the java connection settings on your phone.";

	/**
	 * Besides giving access to application properties, this object is the lock shared by payload
	 * creation and the batching of the outgoing queue.
	 */
	private static MIDlet Client_midlet;

	private static String Client_host;
	private static String Client_game, Client_path = "/session";
	/**
	 * Set to 80 by Client_start and used both in request URLs and in failure messages.
	 */
	private static short Client_port;

	// STATIC:			Session.

	private static int Client_user;
	/**
	 * Poll interval in milliseconds. Below 10 the loop waits until flushed and never pings, and
	 * above 10 it pings and wakes on a timer. At exactly 10 it waits 10 ms and does not ping.
	 */
	private static int Client_sleep;

	/**
	 * Holds the sequence number of the packet most recently removed by Client_cancel(byte).
	 */
	private static byte Client_seqin;
	/**
	 * Pre-incremented for each new packet, so it wraps from 127 to -128 as a byte.
	 */
	private static byte Client_seqout;

	private static boolean Client_running;

	// STATIC:			Input & output.

	private static DataOutputStream Client_out;

	private static Thread Client_thread;

	/**
	 * All three queues hold complete packet byte arrays and are created afresh by Client_start.
	 */
	private static Vector Client_incoming;
	private static Vector Client_outgoing;
	private static Vector Client_acknowledge;

	private static Hashtable Client_properties;

	// STATIC:			HTTP properties.

	private static DataInputStream Client_in;
	private static Datagram Client_packet;
	private static ByteArrayOutputStream Client_array;

	// STATIC:			Encryption.

	private static byte[] Client_key;
	private static long Client_seed;

	// STATIC:			Multi-language support.

	public static Hashtable Client_onlineLangIDs;

	// CONFIGURATION:	Reads "key=value" lines from the "/play" resource.

	public static void Client_init (MIDlet midlet) throws IOException {
		// A missing host aborts initialisation, so Client_host stays null and Client_override then
		// does nothing.
		Client_host = midlet.getAppProperty("Glu-Host");
		if (Client_host == null) throw new IOException("'Glu-Host' jad parameter is missing, disable online features.");
		Client_midlet = midlet;

		Client_properties = new Hashtable();
		InputStream in = midlet.getClass().getResourceAsStream("/play");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Client_pipe (in, out);
		String config = new String(out.toByteArray());

		int lineStart = 0;
		// Only text ending in a newline is read, because anything after the last "\n" is never
		// reached. The loop also ends at once if the text begins with a newline, since that gives
		// an index of 0.
		for (int lineEnd = config.indexOf("\n"); lineEnd > 0; lineEnd = config.indexOf ("\n", lineStart)) {
			String line = config.substring(lineStart, lineEnd);
			if (line != null && !line.equals("")) {
				int separator = line.indexOf("=");
				// A non-empty line without '=' ends parsing, so later lines are never stored.
				if (separator < 0) return;

				String key = line.substring(0,separator).trim();
				String value = line.substring(separator+1,line.length()).trim();
				Client_properties.put(key, value);
			}

			lineStart = lineEnd + 1;
		}
	}

	public static void Client_override(String lang){
		// Ignored when Client_init did not find a host; otherwise the "locale" sent in HELLO is
		// replaced by the mapped id.
		if(Client_host == null) return;
		String locale = (String)Client_onlineLangIDs.get(lang);
		Client_properties.put("locale", locale);
	}

	// CONNECTION:		Connection handling (1/2).

	public static void Client_start (String hello) throws IOException {
		// The caller's thread becomes the sender thread, and Client_flush notifies this thread's
		// monitor, so Client_flush needs Client_start to have begun.
		Client_thread = Thread.currentThread(); // Woken by Client_flush.
		Client_port = 80;
		Client_acknowledge = new Vector(); // Packets waiting for acknowledgement.
		Client_outgoing = new Vector(); // Packets queued for sending.
		Client_incoming = new Vector(); // Received packets waiting for processing.

		Client_connect();
		// This must be set before HELLO, because Client_create refuses to build packets while the
		// client is not running.
		Client_running = true;

		// Send HELLO first.

		Client_sendHello(hello, false);

		// Read/Write loop (batched writes).

		while (Client_running) try {

			// Batch all queued packets into one request.

			if (Client_outgoing.size() > 0) {
				// Counts the packets in the batch; Client_send writes this count as the first byte
				// of the request.
				int size = 0;

				byte[] data;
				// Takes the same lock as Client_create, so the queue is drained as a batch under
				// that lock.
				synchronized (Client_midlet) {
					ByteArrayOutputStream array = new ByteArrayOutputStream();
					while ((data = Client_pop(Client_outgoing)) != null) {
						array.write(data);
						size++;
					}

					data = array.toByteArray();
					array.close();
				}

				// Send current packet batch.

				Client_send(data, size);
			}

			// Nothing to send: ping the server when polling.

			else if (Client_user > 0 && Client_sleep > 10) {
				// The ping is forced: it goes out at once in its own request and is neither queued
				// nor tracked for acknowledgement.
				Client_envelope(Client_PING, true);
			}

			// Process packets received with the last response.

			byte[] incoming;
			while ((incoming = Client_pop(Client_incoming)) != null) {
				Client_process(incoming);
			}

			// Wait for a flush, or poll again after Client_sleep milliseconds.

			if (Client_outgoing.size() <= 0) try {
				// The queue is checked again under the monitor so that a packet queued just before
				// waiting is not left until the next timeout.
				synchronized (Client_thread) {
					if (Client_sleep < 10) {
						if (Client_outgoing.size() <= 0) Client_thread.wait();
					} else if (Client_outgoing.size() <= 0) Client_thread.wait(Client_sleep);
				}
			} catch (InterruptedException e) {}

		} catch (IOException e) {
			// Transport errors are reported and the loop continues while Client_running stays
			// true.
			Client_failure(e.getClass().getName() + ": " + e.getMessage());
		}
	}

	public static void Client_stop() throws IOException {
		if (!Client_running) return;

		// Send GOODBYE and wake the sender thread.

		Client_sendGoodbye();
		// GOODBYE is only queued, so the sender thread is woken to send it.
		Client_flush();
	}

	public static void Client_offline (String title, String body) {
		Client_title = title;
		Client_body = body;
	}

	// CONNECTION:		Connection handling (2/2).

	private static void Client_failure(String message) throws IOException {
		Listener.receiveFailure (Client_FAILURE, Client_FAILURE_MALIGNANT, Client_title, Client_body + " (" + Client_TRANSPORT[Client_TRANSPORT_HTTP] + "://" + Client_host + ":" + Client_port + Client_path + ", " + message + ")");
	}

	// CONNECTION:		Transport handling (1/2).

	private static byte[] Client_packet (DataInputStream in) throws IOException {
		int length = 0;
		// The leading status byte is read and discarded, so the returned array starts at the
		// length-derived content (Client_HEADER plus the short length).
		in.readByte();
		length = Client_HEADER + in.readShort();

		byte[] packet = new byte[length];
		in.readFully (packet);

		return packet;
	}

	private static void Client_pipe (InputStream in, OutputStream out) throws IOException {
		byte[] data = new byte[1024];
		int length;

		length = in.read (data);
		// Copies in 1 KB chunks until read returns -1; only the input stream is closed.
		while (length >= 0) {
			out.write (data, 0, length);
			length = in.read (data);
		}

		in.close();
	}

	public static String Client_property (String key) throws IOException {
		return (String) Client_properties.get(key);
	}

	// TRANSPORT:		Byte array reading.

	private static short Client_readShort (byte[] data, int offset) {
		// The high byte keeps its sign. For example, 0x01,0xF4 gives 256 + 244 = 500, and
		// 0xFF,0x00 gives -256.
		return (short) (((data[offset]) << 8) + ((data[offset + 1]) & 0xff));
	}

	public static int Client_readInt (byte data[], int off) {
		// Big-endian unsigned assembly. For example, 0x00,0x00,0x01,0x00 gives 256.
		return ((data[off] & 0xff) << 24) | ((data[off + 1] & 0xff) << 16) | ((data[off + 2] & 0xff) << 8) | (data[off + 3] & 0xff);
	}

	// TRANSPORT:		Packet building (hello/meta).

	private static void Client_addHelloProperty (String key, String value) throws IOException {
		Client_out.writeUTF(key);
		Client_out.writeUTF(value);
	}

	// TRANSPORT:		Packet events.

	public static int Client_waiting() {
		return Client_acknowledge.size();
	}

	public static void Client_retry() throws IOException {

		// Re-queue all packets still waiting for acknowledgement.

		int size = Client_acknowledge.size();
		// Re-queued packets remain in Client_acknowledge, so a later retry sends them again until
		// they are cancelled.
		for (int i = 0; i < size; i++) {
			byte[] packet = (byte[])Client_acknowledge.elementAt (i);
			Client_outgoing (packet, false);
		}

		// Wake the sender thread.

		Client_flush();
	}

	// TRANSPORT:		Queue handling (1/2).

	private static String Client_type (Vector queue) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < queue.size(); i++) {
			byte[] packet = (byte[]) queue.elementAt(i);
			buffer.append("<");
			// Incoming arrays lack the status byte that outgoing ones carry, so they use fixed
			// offsets 1 and 0 while other queues use the sequence and type offsets.
			buffer.append(packet[(queue == Client_incoming) ? 1 : Client_SEQUENCE]);
			buffer.append(", ");
			buffer.append(packet[(queue == Client_incoming) ? 0 : Client_TYPE]);
			buffer.append(">");
			if (i < (queue.size() - 1)) buffer.append(", ");
		}

		return buffer.toString();
	}

	public static boolean Client_cancel (byte sequence) throws IOException {

		// Drop the acknowledged packet with this sequence number.

		if (Client_queue (Client_acknowledge, true, sequence, true) != null) {
			// Only a sequence that matches a tracked packet updates Client_seqin.
			Client_seqin = sequence;
			return true;
		} else return false;
	}

	public static void Client_cancel() {
		Client_acknowledge.removeAllElements();
	}

	// TRANSPORT:		Queue handling (2/2).

	public static byte[] Client_pop (Vector queue) throws IOException {
		return Client_queue (queue, true, (byte) 0, false);
	}

	public static byte[] Client_peek (Vector queue) throws IOException {
		return Client_queue (queue, false, (byte) 0, false);
	}

	private static byte[] Client_queue (Vector queue, boolean remove, byte sequence, boolean find) throws IOException {
		byte[] data = null;
		if (find) {
			// Searches from the end, so with duplicate sequence numbers (possible after byte
			// wraparound) the most recently tracked packet is taken.
			for (int i = queue.size(); --i >= 0;) {
				byte[] packet = (byte[]) queue.elementAt(i);
				if (sequence == packet[Client_SEQUENCE]) {
					data = packet;
					break;
				}
			}
		} else if (queue.size() > 0) {
			data = (byte[]) queue.firstElement();
		}

		// When nothing matched, data is null and the queue is left unchanged.
		if (remove) queue.removeElement(data);
		return data;
	}

	// TRANSPORT:		Transport handling (2/2).

	public static void Client_flush() {
		// Notify must be called while holding the monitor that the sender loop waits on.
		synchronized (Client_thread) {
			Client_thread.notify();
		}
	}

	// TRANSPORT:		Packet creation and commit.

	public static void Client_create() throws IOException {
		// Every payload builder starts here, and the returned streams are replaced by the next
		// call, so only one packet can be built at a time.
		if (!Client_running) throw new IOException("Client not running.");
		synchronized (Client_midlet) {
			Client_array = new ByteArrayOutputStream();
			Client_out = new DataOutputStream(Client_array);
		}
	}

	public static byte Client_commit(byte type) throws IOException {
		return Client_commit (type, false);
	}

	public static byte Client_commit (byte command, byte sequence) throws IOException {

		// Wrap the buffered payload in a packet envelope with the given sequence number.

		byte[] data = Client_array.toByteArray();
		Client_out.close();
		return Client_envelope(command, data, sequence, false);
	}

	private static byte Client_commit (byte command, boolean force) throws IOException {

		// Wrap the buffered payload in a packet envelope with the next sequence number.

		byte[] data = Client_array.toByteArray();
		Client_out.close();
		// The payload is copied out before Client_envelope calls Client_create, which replaces
		// Client_array.
		return Client_envelope(command, data, ++Client_seqout, force);
	}

	public static byte Client_envelope (byte command) throws IOException {
		return Client_envelope(command, null);
	}

	private static byte Client_envelope (byte command, byte[] data) throws IOException {
		return Client_envelope(command, data, ++Client_seqout, false);
	}

	private static byte Client_envelope (byte command, boolean force) throws IOException {
		return Client_envelope (command, null, ++Client_seqout, force);
	}

	private static byte Client_envelope (byte command, byte[] data, byte sequence, boolean force) throws IOException {
		// The envelope is written to a fresh buffer, separate from the payload already copied into
		// data.
		Client_create();

		// Gather payload data for this packet.

		int size = 0;
		if (data != null) size += data.length;

		// Write packet header (Client_SUCCESS), data size (short).

		Client_out.writeByte(Client_SUCCESS);
		Client_out.writeShort(size);

		// Write tag (byte), sequence number (byte), user id (int).

		Client_out.writeByte(command);
		Client_out.writeByte(sequence);
		// The header is 9 bytes (1+2+1+1+4), so a GOODBYE with no payload is exactly 9 bytes long.
		Client_out.writeInt(Client_user);

		// Upload payloads are encoded with a stream cipher.

		if (data != null) {
			// The cipher is applied only to UPLOAD payloads, in place, after the length was taken,
			// so the size is unchanged.
			if (command == Client_UPLOAD) Client_encode(data, sequence);
			Client_out.write(data);
		}

		// Queue (or send at once) the finished packet.

		data = Client_array.toByteArray();
		Client_out.close();
		Client_outgoing(data, force);

		// Keep packets that expect an acknowledgement until the server confirms them.

		if (command != Client_PING && command != Client_OK && command != Client_ERROR && command != Client_SEGMENT && !force) {
			Client_acknowledge.addElement(data);
		}

		return sequence;
	}

	private static void Client_encode (byte[] data, byte sequence) {
		// The per-packet seed combines the shared seed, the user id and the sequence, so the same
		// payload encodes differently for each sequence number.
		long seed = Client_seed + Client_user + sequence;
		for (int j = 0; j < data.length; j++) {
			// A linear congruential step masked to 48 bits.
			seed = (seed * 0x5deece66dL + 0x11L) & 0xffffffffffffL;
			// Compound XOR narrows to the low byte of the seed mixed with the key byte; the key
			// index wraps around with modulo.
			data[j] ^= (seed ^ Client_key[j % Client_key.length]);
		}

	}

	// TRANSPORT:		Sending.

	private static void Client_outgoing (byte[] data, boolean force) throws IOException {
		// Forced packets bypass the queue and go out in their own request as a batch of one.
		if (!force) {
			Client_outgoing.addElement(data);
		} else Client_send(data, 1);
	}

	private static synchronized void Client_send(byte[] data, int packets) throws IOException {

		// HTTP POST of the packet batch; the response carries the incoming packets.

		String location = Client_TRANSPORT[Client_TRANSPORT_HTTP] + "://" + Client_host + ":" + Client_port + Client_path;
		HttpConnection http = (HttpConnection) Connector.open (location);
		http.setRequestMethod (HttpConnection.POST);
		// The extra byte accounts for the packet-count byte written before the batch.
		http.setRequestProperty ("Content-Length", Integer.toString(data.length + 1));
		http.setRequestProperty ("Connection", "Keep-Alive");
		if(Client_user > 0)
			http.setRequestProperty("Cookie", "user="+Client_user+"; game="+Client_game);

		DataOutputStream stream = http.openDataOutputStream();
		stream.writeByte(packets);
		stream.write(data);

		int responseCode = http.getResponseCode();
		if (responseCode == HttpConnection.HTTP_OK) {
			Client_in = http.openDataInputStream();

			// The response starts with the number of packets that follow, each read by
			// Client_packet and queued for Client_process.
			byte size = Client_in.readByte();
			for (int i = 0; i < size; i++) {
				Client_incoming(Client_packet(Client_in));
			}
		} else {
			// On a non-200 response the body is read as text and added to the failure message.
			ByteArrayOutputStream array = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(array);
			Client_pipe(http.openInputStream(), out);
			Client_failure(responseCode + ", " + (new String(array.toByteArray())));
		}

		if (Client_in != null) Client_in.close();
		stream.close();
		http.close();
	}

	// HANDLERS:		Queue handling.

	private static void Client_incoming (byte[] data) throws IOException {
		Client_incoming.addElement (data);
	}

	// HANDLERS:

	private static void Client_sendHello (String title, boolean force) throws IOException {
		// The declared count is the config size plus 3: six fixed pairs plus (size - 3) meta
		// pairs. For example, 5 config entries declare 8 pairs, which are 6 fixed and 2 meta.
		Client_createHello((short) 2, title, (short) (Client_properties.size() + 3));
		Client_game = Client_property(Client_PROPERTIES[0]);
		Client_addHelloProperty(Client_PROPERTIES[0], Client_game);
		Client_addHelloProperty(Client_PROPERTIES[1], Client_property(Client_PROPERTIES[1]));
		Client_addHelloProperty(Client_PROPERTIES[2], Client_property(Client_PROPERTIES[2]));
		Client_addHelloProperty(Client_PROPERTIES[3], "moto_v525");
		Client_addHelloProperty(Client_PROPERTIES[4], Client_midlet.getAppProperty("MIDlet-Version"));
		Client_addHelloProperty(Client_PROPERTIES[5], System.getProperty("microedition.platform"));

		String key;
		// Looks up "meta-1", "meta-2" and so on in the config; each found name is sent with its
		// application property value.
		for(int i = 0; i < Client_properties.size() - 3; i++) {
			key = Client_property("meta-" + (i + 1));

			// A missing meta entry still writes an empty pair so that the count declared in the
			// hello header stays correct.
			if (key == null)
				Client_addHelloProperty("","");
			else
				Client_addHelloProperty(key, Client_midlet.getAppProperty(key));
		}
		Client_commitHello(force);
	}

	// HANDLERS:		Poll/flush management.

	public static boolean Client_running() {
		return Client_running;
	}

	private static void Client_connect() throws IOException {
		// Nothing to set up; each HTTP request opens its own connection.
	}

	// COMMANDS:		Packet building.

	private static void Client_createHello (short version, String title, short properties) throws IOException {
		// Version, title and pair count come first; the key/value pairs written next are not
		// counted again.
		Client_create();
		Client_out.writeShort(version);
		Client_out.writeUTF(title);
		Client_out.writeShort(properties);
	}

	private static byte Client_commitHello (boolean force) throws IOException {
		return Client_commit(Client_HELLO, force);
	}

	public static void Client_createMeta (String version, short events) throws IOException {
		Client_create();
		Client_out.writeUTF(version);
		Client_out.writeShort(events);
	}

	public static void Client_addMetaProperty (String key, String value) throws IOException {
		Client_out.writeUTF(key);
		Client_out.writeUTF(value);
	}

	public static byte Client_commitMeta () throws IOException {
		return Client_commit(Client_META);
	}

	public static byte Client_sendFailure (short code, String title, String message) throws IOException {
		Client_create();
		Client_out.writeShort(code);
		Client_out.writeUTF(title);
		Client_out.writeUTF(message);
		return Client_commit(Client_ERROR);
	}

	public static byte Client_sendQA (byte sequence, long timestamp) throws IOException {
		Client_create();
		Client_out.writeLong(timestamp);
		// Reuses the sequence number passed in instead of advancing Client_seqout, and the packet
		// is still tracked for acknowledgement.
		return Client_commit(Client_RESPONSE_QA, sequence);
	}

	public static byte Client_sendScores (String board, String stream, int scope, short level, byte time, boolean play, int score, int range, String chain, long timestamp) throws IOException {
		Client_create();
		Client_out.writeUTF(board);
		Client_out.writeUTF(stream);
		Client_out.writeInt(scope);
		Client_out.writeShort(level);
		Client_out.writeByte(time);
		Client_out.writeBoolean(play);
		Client_out.writeInt(score);
		Client_out.writeInt(range);
		Client_out.writeUTF(chain);
		Client_out.writeLong(timestamp);
		return Client_commit(Client_SCORES);
	}

	public static byte Client_sendName (String name) throws IOException {
		Client_create();
		Client_out.writeUTF(name);
		return Client_commit(Client_NAME);
	}

	public static byte Client_sendFriend (int user, boolean form) throws IOException {
		Client_create();
		Client_out.writeInt(user);
		Client_out.writeBoolean(form);
		return Client_commit(Client_FRIEND);
	}

	public static byte Client_sendOffer(String query) throws IOException {
		Client_create();
		Client_out.writeUTF(query);
		return Client_commit(Client_OFFER);
	}

	public static byte Client_sendStart (String title) throws IOException {
		Client_create();
		Client_out.writeUTF(title);
		return Client_commit(Client_START);
	}

	public static byte Client_sendOK (byte status, boolean force) throws IOException {
		Client_create();
		Client_out.writeByte(status);
		// OK is excluded from tracking, so with force false it is only queued, and with force true
		// it is sent immediately.
		return Client_commit(Client_OK, force);
	}

	public static void Client_createUpload (String key, String title, long size, short chunks) throws IOException {
		Client_create();
		Client_out.writeUTF(key);
		Client_out.writeUTF(title);
		Client_out.writeLong(size);
		Client_out.writeShort(chunks);
	}

	public static void Client_addUploadData (String key, byte[] data) throws IOException {
		Client_out.writeUTF(key);
		// A null or empty array writes a length of 0 and no bytes, so readers always find a length
		// after the key.
		if (data != null && data.length > 0) {
			Client_out.writeInt(data.length);
			Client_out.write(data);
		} else Client_out.writeInt(0);
	}

	public static byte Client_commitUpload () throws IOException {
		return Client_commit(Client_UPLOAD);
	}

	// COMMANDS:		Player I-O.

	public static byte Client_sendInput (String name) throws IOException {
		Client_create();
		Client_out.writeUTF(name);
		return Client_commit(Client_REQUEST_INPUT);
	}

	private static byte Client_sendGoodbye() throws IOException {
		// With no payload, only the 9-byte envelope is queued and then tracked until it is
		// acknowledged.
		return Client_envelope(Client_GOODBYE);
	}

	public static byte Client_sendMessage (int user, String message) throws IOException {
		Client_create();
		Client_out.writeInt(user);
		Client_out.writeUTF(message);
		return Client_commit(Client_MESSAGE);
	}

	public static byte Client_sendGetData(byte scope, String key, long check) throws IOException {
		Client_create();
		Client_out.writeByte(scope);
		Client_out.writeUTF(key);
		Client_out.writeLong(check);
		return Client_commit(Client_GET_DATA);
	}

	public static byte Client_sendSetData(String key, byte[] data) throws IOException {
		Client_create();
		Client_out.writeUTF(key);
		// Uses the same length-prefixed layout as Client_addUploadData, but it is never encoded.
		if(data != null && data.length > 0) {
			Client_out.writeInt(data.length);
			Client_out.write(data);
		} else Client_out.writeInt(0);

		return Client_commit(Client_SET_DATA);
	}

	public static byte Client_sendDebug (boolean debug) throws IOException {
		Client_create();
		Client_out.writeBoolean(debug);
		return Client_commit(Client_DEBUG);
	}

	public static byte Client_sendJoin (long room) throws IOException {
		Client_create();
		Client_out.writeLong(room);
		return Client_commit(Client_JOIN);
	}

	public static byte Client_sendLeave (long room) throws IOException {
		Client_create();
		Client_out.writeLong(room);
		return Client_commit(Client_LEAVE);
	}

}
