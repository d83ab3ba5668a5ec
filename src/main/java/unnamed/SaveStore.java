/*
 * Keeps one ChargeInfo per store name in a MIDP record store, always in record 1. save writes
 * stateCode and, only when stateCode is below id, the remaining fields; load reads them back in
 * the same order under the same test, so both methods must change together. openStore builds the
 * name with storeName and opens the store, creating it if missing. load and save each close it in
 * finally. Failures are printed: load then returns null, and save returns without reporting them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore
{
    private static RecordStore openStore(String cityCode, String pid, String gameCode, String channelCode, int id)
    {
        RecordStore rs = null;
        try
        {
            // The arguments ask for creation when missing, authorisation mode 1 (AUTHMODE_ANY) and
            // writable access; any failure yields null.
            rs = RecordStore.openRecordStore(storeName(cityCode, pid, gameCode, channelCode, id), true, 1, true);
        }
        catch (Exception e)
        {
            Exception ex = e;
            e.printStackTrace();
        }
        return rs;
    }

    private static String storeName(String cityCode, String pid, String gameCode, String channelCode, int id)
    {
        // A null or empty gameCode becomes "00"; channelCode does not enter the name.
        if (gameCode == null || gameCode.length() == 0)
        {
            gameCode = "00";
        }
        if (channelCode != null)
        {
            channelCode.length();
        }
        // Example: cityCode "01", pid "7", gameCode "" and id 3 give "dcn", "01", "7", "00", then
        // 3, that is "dcn017003"; a null cityCode or pid is appended as the text "null".
        StringBuffer sb = new StringBuffer();
        sb.append("dcn");
        sb.append(cityCode);
        sb.append(pid);
        sb.append(gameCode);
        sb.append(id);
        return sb.toString();
    }

    public static ChargeInfo load(String cityCode, String pid, String gameCode, String channelCode, int id)
    {
        RecordStore rs;
        if ((rs = openStore(cityCode, pid, gameCode, channelCode, id)) == null)
        {
            return null;
        }
        // The early returns inside this try still pass through finally, so the store is closed; a
        // null from openStore returns before it, with nothing to close.
        try
        {
            // An empty store gives null, unlike a store holding only a state code, which gives a
            // ChargeInfo with just stateCode set.
            if (rs.getNumRecords() == 0)
            {
                return null;
            }
            int recordSize = rs.getRecordSize(1);
            byte[] buffer = new byte[recordSize];
            int len = rs.getRecord(1, buffer, 0);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
            DataInputStream dis = new DataInputStream(bais);
            ChargeInfo info = new ChargeInfo();
            int stateCode = dis.readInt();
            info.stateCode = stateCode;
            // When stateCode is id or more, or the record holds only the 4-byte code, the other
            // fields keep their defaults.
            if (stateCode < id && buffer.length > 4)
            {
                info.unitPrice = dis.readInt();
                info.chargeNumber = dis.readUTF();
                info.chargeContent = dis.readUTF();
                info.tipText = dis.readUTF();
                info.chargeCount = dis.readInt();
                info.freeNumber = dis.readUTF();
                info.freeContent = dis.readUTF();
                info.isFree = dis.readBoolean();
                info.retryLimit = dis.readInt();
                info.timestamp = dis.readLong();
            }
            bais.close();
            dis.close();
            return info;
        }
        catch (Exception e)
        {
            Exception ex = e;
            e.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
                Exception ex = e;
                e.printStackTrace();
            }
        }
    }

    public static void save(ChargeInfo info, String cityCode, String pid, String gameCode, String channelCode, int id)
    {
        RecordStore rs;
        if ((rs = openStore(cityCode, pid, gameCode, channelCode, id)) != null)
        {
            try
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(info.stateCode);
                // The same test as in load decides whether the payload follows, so a record
                // written with a state code of id or more is 4 bytes long.
                if (info.stateCode < id)
                {
                    dos.writeInt(info.unitPrice);
                    // writeUTF throws NullPointerException on a null string; the catch below
                    // prints it and nothing is stored.
                    dos.writeUTF(info.chargeNumber);
                    dos.writeUTF(info.chargeContent);
                    dos.writeUTF(info.tipText);
                    dos.writeInt(info.chargeCount);
                    dos.writeUTF(info.freeNumber);
                    dos.writeUTF(info.freeContent);
                    dos.writeBoolean(info.isFree);
                    dos.writeInt(info.retryLimit);
                    dos.writeLong(info.timestamp);
                }
                byte[] data = baos.toByteArray();
                // The first save adds the record; later saves overwrite record 1.
                if (rs.getNumRecords() == 0)
                {
                    rs.addRecord(data, 0, data.length);
                }
                else
                {
                    rs.setRecord(1, data, 0, data.length);
                }
            }
            catch (Exception e)
            {
                Exception ex = e;
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (RecordStoreNotOpenException e)
                {
                    RecordStoreNotOpenException ex = e;
                    ((Throwable)e).printStackTrace();
                }
                catch (RecordStoreException e)
                {
                    RecordStoreException ex = e;
                    ((Throwable)e).printStackTrace();
                }
            }
        }
    }
}
