package com.iqiyi.gamesdk.purchase.jsonanalytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iqiyi.gamesdk.purchase.model.PayChannel;
import com.iqiyi.gamesdk.purchase.model.Payment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelAnalyticTest {

    @Test
    public void paymentReplyBecomesChannelsAndCardGroups() throws Exception {
        JSONObject reply = new JSONObject("{status:1,min_money:1,max_money:5000,default_money:6,"
                + "game:{enable_voucher:1,enable_credit:0,enable_discount:1},qudao:["
                + "{qudao_id:'7',qudao_name:'Alipay',pay_type:'4',discount:'0.9',dlink:'open',bi_per_rmb:'10'},"
                + "{qudao_name:'Cards',czk:[{qudao_id:'31',qudao_name:'Unicom',pay_money:'10,20'}]},"
                + "{qudao_name:'Game cards',yxk:[]}]}");

        Payment payment = ChannelAnalytic.getInstance().getPPSPaymentFromJson(reply);

        assertEquals(1, payment.getStatus());
        assertEquals(5000, payment.getMoneyMax());
        assertEquals(1, payment.getEnable_voucher());
        assertEquals(1, payment.getEnable_discount());
        List<PayChannel> channels = payment.getChannelList();
        assertEquals(2, channels.size());

        PayChannel alipay = channels.get(0);
        assertEquals("7", alipay.getChannelId());
        assertEquals("4", alipay.getChannelType());
        assertEquals(0.9f, alipay.getDiscount(), 0.0001f);
        assertTrue(alipay.isDlink());
        assertEquals("_none", alipay.getGroup_id());

        PayChannel cards = channels.get(1);
        assertEquals("czk", cards.getChannelType());
        assertFalse(cards.isPost());
        PayChannel unicom = cards.getChildrenChannel().get(0);
        assertEquals("31", unicom.getChannelId());
        assertEquals("czk", unicom.getGroup_id());
    }

    @Test
    public void replyWithoutChannelsIsRejected() throws Exception {
        assertNull(ChannelAnalytic.getInstance().getPPSPaymentFromJson(new JSONObject("{status:1}")));
    }
}
