/*
 * Keeps a TCP connection to a data receiver using Netty and frames protobuf SensMessages with
 * varint32 length prefixes. connect reads the user id and device address, then starts both the
 * socket and a HandlerThread. sendMessage hands lists of ints to that thread, which wraps them as
 * type 1 messages and writes them on the channel, and a type 2 heartbeat goes out after 9 seconds
 * without writes. On failure or drop, disconnect tears everything down and clears the shared
 * instance, and any reconnect goes through getInstance, which builds a fresh client.
 */
package app.bracelet;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.solnefen.xinglian.MyApplication;
import com.solnefen.xinglian.webView.SensInfo;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import io.netty.handler.timeout.IdleState;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NettyClient {

    /**
     * Shared instance. disconnect sets it back to null, so getInstance after a disconnect returns
     * a new client with new fields.
     */
    public static NettyClient instance;
    // the vendor's TCP receiver; runs point these at their own
    public static String host = "server.vendor.example";
    public static int port = 53399;
    /**
     * The event loop group and bootstrap are created anew on every connect and released by
     * disconnect.
     */
    public EventLoopGroup group = null;
    public Bootstrap bootstrap = null;
    /**
     * Set only when the connect future succeeds and cleared by disconnect; sends are skipped while
     * it is null.
     */
    public ChannelFuture channel = null;

    public ChannelFutureListener connectListener = new ChannelFutureListener() {

        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            if (future.isSuccess()) {
                channel = future;
            } else {
                disconnect();
                // disconnect() shut this client's event loop down, so the retry waits on netty's
                // global executor and reconnects the client the app uses
                GlobalEventExecutor.INSTANCE.schedule(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().connect();
                    }
                }, 3, TimeUnit.SECONDS);
            }
        }
    };

    public static NettyClient getInstance() {
        if (instance == null) {
            instance = new NettyClient();
        }
        return instance;
    }

    public void connect() {
        // These values are read once per connect and used by every data message until the next
        // connect.
        userId = AppPrefs.getLoginInt(MyApplication.getAppContext(), "id");
        // Colons in the stored device address become hyphens, so AA:BB becomes AA-BB; an unset
        // address gives an empty string.
        deviceAddress = PrefsStore.getString(MyApplication.getAppContext(), PrefsStore.KEY_DEVICE_ADDRESS, "").replaceAll(":", "-");
        bootstrap = new Bootstrap();
        group = new NioEventLoopGroup();
        bootstrap.group(group);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception { // 初始化容器
                ChannelPipeline p = ch.pipeline(); // 获取管道容器
                // The writer idle time is 9 seconds, and the reader and all-idle checks are off
                // with 0. Reaching that time fires the IdleStateEvent that userEventTriggered
                // turns into a heartbeat.
                p.addLast("idleStateHandler", new IdleStateHandler(0, 9, 0)); //超时心跳回调

                // Inbound bytes pass through the frame decoder and then the protobuf decoder
                // before reaching ClientHandler. Outbound writes pass through ProtobufEncoder
                // first and then the length prepender, because outbound handlers run from the tail
                // back.
                p.addLast(new ProtobufVarint32FrameDecoder());
                p.addLast(new ProtobufDecoder(SensInfo.SensMessage.getDefaultInstance()));
                p.addLast(new ProtobufVarint32LengthFieldPrepender());
                p.addLast(new ProtobufEncoder());
                // 数据处理
                p.addLast(new ClientHandler()); // 自定义的消息处理类
            }
        });
        // connect returns before the socket is up. The channel field stays null until
        // connectListener sees success, while initMessageHandler starts the send thread right
        // away.
        bootstrap.connect(host, port).addListener(connectListener); // 异步连接
        initMessageHandler();
    }

    /**
     * Flushes and closes the channel, shuts the event loop down and stops the message thread. The
     * instance is cleared only when a group existed.
     */
    public void disconnect() {
        if (channel != null) {
            channel.channel().flush();
            channel.channel().close(); // 关闭通道
            channel = null;
        }
        if (group != null) {
            group.shutdownGracefully();
            group = null;
            instance = null;
            bootstrap = null;
        }
        stopMessageThread();
    }

    public class ClientHandler extends ChannelInboundHandlerAdapter {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            Log.e("netty长连接===", "=====连接成功回调=====");
            super.channelActive(ctx);
        }

        @Override
        public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
            Log.e("netty长连接===", "registered");
            super.channelRegistered(ctx);
        }


        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            String s = String.valueOf(msg); // the pipeline decodes replies into SensMessages
            Log.e("回复的消息：", s);
            super.channelRead(ctx, msg);
        }

        @Override
        public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
            super.channelReadComplete(ctx);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            Log.e("netty长连接===", "-------重连回调------");
            // Tears down the shared client, which clears instance, before deciding on a restart,
            // so the connect below runs on a newly built client.
            getInstance().disconnect();
            boolean isMain = AppPrefs.isRestartMain(MyApplication.getAppContext());
            Log.e("netty长连接===", "-------重连回调------" + isMain);
            if (isMain) {
                getInstance().connect();
            }
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            Log.d("netty长连接===", "网络异常!");
            super.exceptionCaught(ctx, cause);
            // Closing here leads to channelInactive, which is where the reconnect decision is
            // made.
            ctx.close(); // 需要关闭通道
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);
            Log.e("netty长连接===", "发心跳!");
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                // Only writer-idle events produce a heartbeat; the super call above has already
                // passed every event on.
                if (IdleState.WRITER_IDLE.equals(event.state())) { // 写空闲=>发送心跳
                    SensInfo.SensMessage.Builder builder = SensInfo.SensMessage.newBuilder();
                    builder.setType(2); // 设置指令为 心跳
                    ctx.channel().writeAndFlush(builder); // 发送指令
                }
            }
        }
    }


    public Handler handler;
    public HandlerThread handlerThread;
    public int userId;
    public String deviceAddress;

    /**
     * Queues one batch for the message thread. When there is no handler, as before connect or
     * after disconnect, it restarts the connection instead and this batch is not sent.
     */
    public void sendMessage(List<Integer> allDatas) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = allDatas;
            handler.sendMessage(message);
        } else {
            getInstance().disconnect();
            getInstance().connect();
        }
    }

    public final void initMessageHandler() {
        handlerThread = new HandlerThread("check-message-coming");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the HandlerThread, so building and writing the message stays off the
                // caller's thread. If no channel is connected yet, the batch is dropped.
                List<Integer> allDatas = (List<Integer>) msg.obj;
                SensInfo.SensMessage.Builder builder = SensInfo.SensMessage.newBuilder();
                builder.setType(1); //   1：发送数据 2 心跳
                builder.setUserId(userId); // 设置ID
                builder.setDeviceId(deviceAddress); //  设备标识
                builder.addAllData(allDatas); // 设置内容
                builder.setTime(System.currentTimeMillis() + ""); // 设置时间
                if (channel != null) {
                    channel.channel().writeAndFlush(builder).addListener(new ChannelFutureListener() {
                        @Override
                        public void operationComplete(ChannelFuture future) throws Exception {
                            Log.e("TAG", future.isSuccess() ? "发送成功--==netty长连接===->" + allDatas :
                                    "发送失败---netty长连接===>123698524665");
                        }
                    });
                }
            }

        };
    }

    /**
     * Quits the looper and removes queued messages. After this, sendMessage sees a null handler
     * and triggers a reconnect.
     */
    public final void stopMessageThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
