package app.bracelet;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.solnefen.xinglian.MyApplication;
import com.solnefen.xinglian.webView.SensInfo;

import e.a.c.h0;
import e.a.c.p;
import e.a.c.u;

import io.netty.handler.timeout.IdleState;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NettyClient {

    public static NettyClient instance;
    public h0 group = null;
    public e.a.a.c_2 bootstrap = null;
    public e.a.c.g_2 channel = null;

    public e.a.c.h connectListener = new e.a.c.h() {

        @Override
        public void a(e.a.c.g_2 future) throws Exception {
            if (future.o()) {
                channel = future;
            } else {
                disconnect();
                future.b().T().schedule(new Runnable() {
                    @Override
                    public void run() {
                        connect();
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
        userId = AppPrefs.getLoginInt(MyApplication.getAppContext(), "id");
        deviceAddress = PrefsStore.getString2(MyApplication.getAppContext(), PrefsStore.KEY_DEVICE_ADDRESS, "").replaceAll(":", "-");
        bootstrap = new e.a.a.c_2();
        group = new e.a.c.u0.d_2();
        bootstrap.m(group);
        bootstrap.d(e.a.c.v0.f.b_2.class);
        bootstrap.y(p.y, true);
        bootstrap.y(p.s, true);
        bootstrap.r(new e.a.c.n<e.a.c.v0.d_2>() {
            @Override
            public void c(e.a.c.v0.d_2 ch) throws Exception { // 初始化容器
                u p = ch.p(); // 获取管道容器
                p.b0("idleStateHandler", new e.a.d.b.b_2(0, 9, 0)); //超时心跳回调

                p.H(new e.a.d.a.f.c_2());
                p.H(new e.a.d.a.f.a_2(SensInfo.SensMessage.getDefaultInstance()));
                p.H(new e.a.d.a.f.d_2());
                p.H(new e.a.d.a.f.b_2());
                // 数据处理
                p.H(new ClientHandler()); // 自定义的消息处理类
            }
        });
        String url = "server.vendor.example";
        int port = 53399;
        bootstrap.L(url, port).a_6(connectListener); // 异步连接
        initMessageHandler();
    }

    public void disconnect() {
        if (channel != null) {
            channel.b().U();
            channel.b().close(); // 关闭通道
            channel = null;
        }
        if (group != null) {
            group.L();
            group = null;
            instance = null;
            bootstrap = null;
        }
        stopMessageThread();
    }

    public class ClientHandler extends e.a.c.m {

        @Override
        public void y(e.a.c.k ctx) throws Exception {
            Log.e("netty长连接===", "=====连接成功回调=====");
            super.y(ctx);
        }

        @Override
        public void a0(e.a.c.k ctx) throws Exception {
            Log.e("netty长连接===", "registered");
            super.a0(ctx);
        }


        @Override
        public void L(e.a.c.k ctx, Object msg) throws Exception {
            String s = (String) msg;
            Log.e("回复的消息：", s);
            super.L(ctx, msg);
        }

        @Override
        public void q(e.a.c.k ctx) throws Exception {
            super.q(ctx);
        }

        @Override
        public void e0(e.a.c.k ctx) throws Exception {
            Log.e("netty长连接===", "-------重连回调------");
            getInstance().disconnect();
            boolean isMain = AppPrefs.isRestartMain(MyApplication.getAppContext());
            Log.e("netty长连接===", "-------重连回调------" + isMain);
            if (isMain) {
                getInstance().connect();
            }
            super.e0(ctx);
        }

        @Override
        public void K(e.a.c.k ctx, Throwable cause) throws Exception {
            Log.d("netty长连接===", "网络异常!");
            super.K(ctx, cause);
            ctx.close(); // 需要关闭通道
        }

        @Override
        public void o(e.a.c.k ctx, Object evt) throws Exception {
            super.o(ctx, evt);
            Log.e("netty长连接===", "发心跳!");
            if (evt instanceof e.a.d.b.a_2) {
                e.a.d.b.a_2 event = (e.a.d.b.a_2) evt;
                if (IdleState.WRITER_IDLE.equals(event.a())) { // 写空闲=>发送心跳
                    SensInfo.SensMessage.Builder builder = SensInfo.SensMessage.newBuilder();
                    builder.setType(2); // 设置指令为 心跳
                    ctx.b().s(builder); // 发送指令
                }
            }
        }
    }


    public Handler handler;
    public HandlerThread handlerThread;
    public int userId;
    public String deviceAddress;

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
                List<Integer> allDatas = (List<Integer>) msg.obj;
                SensInfo.SensMessage.Builder builder = SensInfo.SensMessage.newBuilder();
                builder.setType(1); //   1：发送数据 2 心跳
                builder.setUserId(userId); // 设置ID
                builder.setDeviceId(deviceAddress); //  设备标识
                builder.addAllData(allDatas); // 设置内容
                builder.setTime(System.currentTimeMillis() + ""); // 设置时间
                if (channel != null) {
                    channel.b().s(builder).a_6(new e.a.c.h() {
                        @Override
                        public void a(e.a.c.g_2 future) throws Exception {
                            Log.e("TAG", future.o() ? "发送成功--==netty长连接===->" + allDatas :
                                    "发送失败---netty长连接===>123698524665");
                        }
                    });
                }
            }

        };
    }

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
