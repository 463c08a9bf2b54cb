/*
 * The plc() stub replaces OnlineLayer.sendRequest: it stores each request text and appends the
 * fixed reply m_stReply to the buffer. Each test calls readStatus repeatedly and inspects the
 * stored requests. RenvaZa.m_wvInstance is set before the OnlineLayer is built because the layer
 * is constructed with it.
 */
package renvaza.communication;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import renvaza.RenvaZa;

/**
 * The status reads a PLC keeps answering wrongly: invalid replies end them, bits the PLC leaves
 * unanswered are no longer asked for.
 */
public class ReadStatusManagerTest {
    private final Vector<String> m_vRequests = new Vector<String>();
    private String m_stReply;

    private OnlineLayer plc() {
        RenvaZa.m_wvInstance = new RenvaZa();
        return new OnlineLayer(RenvaZa.m_wvInstance, null) {
            public void sendRequest(Vector v, StringBuffer sb, int nService) {
                m_vRequests.addElement(sb.toString());
                sb.append(m_stReply);
            }
        };
    }

    @Test
    public void fiveInvalidRepliesEndTheStatusReads() {
        OnlineLayer ol = plc();
        ReadStatusManager rsm = new ReadStatusManager();
        m_stReply = "garbage";
        for (int i = 0; i < 6; i++) {
            rsm.readStatus(ol);
        }
        // Six calls send only five requests: after the fifth invalid reply, the sixth call sends
        // nothing.
        assertEquals(5, m_vRequests.size());
    }

    @Test
    public void aFlagThePlcLeavesUnansweredIsDroppedAfterTwoReplies() {
        OnlineLayer ol = plc();
        ReadStatusManager rsm = new ReadStatusManager();
        m_stReply = "0|2|0|0|";
        for (int i = 0; i < 3; i++) {
            rsm.readStatus(ol);
        }
        // The request changes after the replies: the second call still asks for "|7|3|" and the
        // third for "|7|2|".
        assertEquals("|7|3|", m_vRequests.elementAt(1));
        assertEquals("|7|2|", m_vRequests.elementAt(2));
    }
}
