/*
 * One test checks two things. First, the ORMLite config shipped in raw resources must match what
 * DatabaseConfigUtil writes for the six persisted classes, comment lines aside. Second, a helper
 * built on it must store an account, a mobile and a position, and read the position back through
 * its mobile_id column.
 */
package fr.mellaren.mobility.myclsdroiddata.model.utils;

import static org.junit.Assert.assertEquals;

import fr.mellaren.mobility.myclsdroiddata.AppTestRunner;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.messages.MessageDB;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSDatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DatabaseConfigUtilTest {

    private static String withoutComments(String config) {
        // (?m) makes ^ match at every line start, so each line starting with # is dropped with its
        // newline; a # line at the very end with no newline is kept.
        return config.replaceAll("(?m)^#.*\\n", "");
    }

    @Test
    public void theShippedConfigIsWhatDatabaseConfigUtilWritesAndTheHelperReadsIt() throws Exception {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The comparison is textual, so a class added to the database must be added here and to
        // the shipped file.
        DatabaseConfigUtil.writeConfigFile(written, new Class[]{Account.class, MobileDB.class, PositionDB.class, Icon.class, LayerWMS.class, MessageDB.class});
        String shipped = new String(Files.readAllBytes(Paths.get("src/main/res/raw/ormlite_config.txt")), StandardCharsets.UTF_8);
        assertEquals(withoutComments(written.toString("UTF-8")), withoutComments(shipped));

        CLSDatabaseHelper helper = new CLSDatabaseHelper(CLSApplication.getInstance());
        Account account = new Account();
        account.setLogin("demo");
        account.setRestServiceType("stub");
        helper.getDao(Account.class).create(account);
        MobileDB mobile = new MobileDB();
        mobile.setAccount(account);
        mobile.setIdServer("M-1");
        helper.getDao(MobileDB.class).create(mobile);
        PositionDB position = new PositionDB();
        position.setMobile(mobile);
        position.setDate(new Date(1000));
        position.setLat(48.5);
        position.setLon(-4.5);
        helper.getDao(PositionDB.class).create(position);
        // Querying by column name also checks the foreign column name that the config gives.
        List<PositionDB> read = helper.getDao(PositionDB.class).queryForEq("mobile_id", mobile.getId());
        assertEquals(1, read.size());
        assertEquals(48.5, read.get(0).getLat(), 0);
    }
}
