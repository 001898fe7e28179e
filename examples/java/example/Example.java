/*
 * Runs one end-to-end use of the library. A manager client logs in with the client credentials,
 * and its common REST client creates a user and an lds. Backend query and import clients built
 * from that manager then import the new lds and run one query on it. Last, all manager users are
 * listed. The backend clients are closed by try-with-resources before that listing, which needs
 * only the manager client.
 */
package example;

import com.jalbevo.teneo.inquire.client.ImporterClient;
import com.jalbevo.teneo.inquire.client.QueryClient;
import com.jalbevo.teneo.manager.client.TeneoManagerClient;
import com.jalbevo.teneo.manager.client.rest.CommonRest;
import com.jalbevo.teneo.manager.entity.common.Lds;
import com.jalbevo.teneo.manager.entity.common.User;

import java.util.Collections;
import java.util.Map;

/**
 * Uses the library as a caller would. Arguments: the manager URL, the backend URL, an OAuth2 client
 * id and its secret.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String managerUrl = args[0], backendUrl = args[1], clientId = args[2], clientSecret = args[3];

        TeneoManagerClient manager = new TeneoManagerClient(managerUrl, clientId, clientSecret);
        CommonRest common = manager.getCommonClient();

        User user = common.createUser(new User(true, "Ada", "ada", "ada@example.org", Collections.emptyList()));
        // The password is reset by the id of the user that createUser returned.
        common.resetUserPassword(user.getId(), "changeit");
        Lds lds = common.createLds(new Lds("support", "Support conversations", 12, null, 1, 0, "en", null));
        System.out.println("Created user " + user.getLogon() + " and lds " + lds.getName());

        // Both backend clients take the manager client rather than a token, so they authenticate
        // through the manager's login.
        try (QueryClient queries = QueryClient.create(backendUrl, manager);
                ImporterClient importer = ImporterClient.create(backendUrl, manager)) {
            importer.startImport(lds.getName());
            System.out.println("Import status: " + importer.getImportStatus(lds.getName()));

            for (Map<String, Object> row : queries.executeQuery(lds.getName(), "la s.id, s.userInput", null)) {
                System.out.println("Row: " + row);
            }
        }

        for (User each : common.getUsers()) {
            System.out.println("User: " + each.getLogon() + " (" + each.getName() + ")");
        }
    }
}
