/*
 * Each test resets the schema and takes the user, group, membership, role and permission-type DAOs
 * from the test injector, then checks the rows that saves, lookups and deletes leave behind. Saves
 * match by name: saving a new DTO whose name already exists returns the first row's id and updates
 * its other columns. Lookups that match nothing give null or an empty collection, and deletes that
 * match nothing give 0. Deleting a user or a group also removes that user's or group's
 * memberships, so no orphan links remain for the membership finders to return.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.GroupDTO;
import com.teltavo.dataaccess.dto.PermissionTypeDTO;
import com.teltavo.dataaccess.dto.RoleDTO;
import com.teltavo.dataaccess.dto.UserDTO;
import com.teltavo.dataaccess.dto.UserGroupDTO;
import com.teltavo.testutil.TestDatabase;

import org.junit.Before;
import org.junit.Test;

/**
 * Users, groups, roles, permission types and group membership against PostgreSQL.
 */
public class UserGroupRoleDAOTest {

    private UserDAO userDAO;
    private GroupDAO groupDAO;
    private UserGroupDAO userGroupDAO;
    private RoleDAO roleDAO;
    private PermissionTypeDAO permissionTypeDAO;

    /**
     * Runs before every test, so each test starts on empty tables and never sees rows left by
     * another test.
     */
    @Before
    public void setUp() throws Exception {
        // The reset comes before the injector is built, so the DAOs work on the fresh schema.
        TestDatabase.resetSchema();
        Injector injector = TestDatabase.daoInjector();
        userDAO = injector.getInstance(UserDAO.class);
        groupDAO = injector.getInstance(GroupDAO.class);
        userGroupDAO = injector.getInstance(UserGroupDAO.class);
        roleDAO = injector.getInstance(RoleDAO.class);
        permissionTypeDAO = injector.getInstance(PermissionTypeDAO.class);
    }

    /**
     * Only the username is set and the id stays null, so saveOrUpdate has to decide by name
     * whether to insert or update.
     */
    private static UserDTO user(String username) {
        UserDTO user = new UserDTO();
        user.setUsername(username);
        return user;
    }

    private static GroupDTO group(String name, String description) {
        GroupDTO group = new GroupDTO();
        group.setName(name);
        group.setDescription(description);
        return group;
    }

    @Test
    public void userIsStoredFoundUpdatedAndDeleted() throws Exception {
        // saveOrUpdate returns the DTO with the generated id filled in, so the later lookups and
        // the rename can use it.
        UserDTO saved = userDAO.saveOrUpdate(user("alice"));
        assertNotNull(saved.getUserId());
        assertEquals("alice", userDAO.findById(saved.getUserId()).getUsername());
        assertTrue(userDAO.exists("alice"));

        // Saving a DTO that carries an id renames the row in place: the old name then finds
        // nothing, and the new name finds the same id.
        saved.setUsername("alicia");
        userDAO.saveOrUpdate(saved);
        assertNull(userDAO.findByUsername("alice"));
        assertEquals(saved.getUserId(), userDAO.findByUsername("alicia").getUserId());

        // The password change comes before the deactivation; the user is the only row, so no
        // active user remains.
        userDAO.updateUserPassword("alicia", "secret");
        userDAO.updateActiveFlag("alicia", false);
        assertTrue(userDAO.findAllActiveUsers().isEmpty());

        // Delete by username reports the number of rows removed: here 1.
        assertEquals(1, userDAO.delete("alicia"));
        assertFalse(userDAO.exists("alicia"));
        assertTrue(userDAO.findAll().isEmpty());
    }

    /**
     * For users, groups, roles and permission types, a second save of a fresh DTO with an existing
     * name must return the first id and leave a single row.
     */
    @Test
    public void savingAnExistingNameUpdatesThatRow() throws Exception {
        Integer userId = userDAO.saveOrUpdate(user("bob")).getUserId();
        assertEquals(userId, userDAO.saveOrUpdate(user("bob")).getUserId());
        assertEquals(1, userDAO.findAll().size());

        Integer groupId = groupDAO.saveOrUpdate(group("desk", "first")).getGroupId();
        GroupDTO again = groupDAO.saveOrUpdate(group("desk", "second"));
        assertEquals(groupId, again.getGroupId());
        // The second save replaces the description "first" with "second" on the existing row.
        assertEquals("second", groupDAO.findByName("desk").getDescription());

        RoleDTO role = new RoleDTO();
        role.setName("analyst");
        Integer roleId = roleDAO.saveOrUpdate(role).getRoleId();
        RoleDTO sameRole = new RoleDTO();
        sameRole.setName("analyst");
        sameRole.setDescription("reads");
        // The first role was saved without a description, so a later save under the same name adds
        // "reads" to that role.
        assertEquals(roleId, roleDAO.saveOrUpdate(sameRole).getRoleId());
        assertEquals("reads", roleDAO.findById(roleId).getDescription());

        PermissionTypeDTO permission = new PermissionTypeDTO();
        permission.setName("READ");
        Integer permissionId = permissionTypeDAO.saveOrUpdate(permission).getId();
        PermissionTypeDTO samePermission = new PermissionTypeDTO();
        samePermission.setName("READ");
        // Permission types expose their id through getId, not a type-specific getter.
        assertEquals(permissionId, permissionTypeDAO.saveOrUpdate(samePermission).getId());
        assertEquals(1, permissionTypeDAO.findAll().size());
    }

    @Test
    public void findsThatMatchNothingGiveNullOrEmpty() throws Exception {
        assertNull(userDAO.findByUsername("nobody"));
        assertFalse(userDAO.exists("nobody"));
        // No row has id -1, so finders by id return null rather than throwing.
        assertNull(groupDAO.findById(-1));
        assertNull(roleDAO.findByName("nobody"));
        assertNull(permissionTypeDAO.findById(-1));
        assertTrue(userDAO.findByRole("nobody").isEmpty());
        assertTrue(userGroupDAO.findByGroupName("nobody").isEmpty());
        // Deleting a missing id reports 0 rows instead of failing.
        assertEquals(0, roleDAO.delete(-1));
    }

    @Test
    public void membershipGoesWithTheUserAndTheGroup() throws Exception {
        Integer aliceId = userDAO.saveOrUpdate(user("alice")).getUserId();
        Integer bobId = userDAO.saveOrUpdate(user("bob")).getUserId();
        Integer deskId = groupDAO.saveOrUpdate(group("desk", null)).getGroupId();
        Integer riskId = groupDAO.saveOrUpdate(group("risk", null)).getGroupId();

        UserGroupDTO link = new UserGroupDTO();
        link.setUserId(aliceId);
        link.setGroupId(deskId);
        // A new link is saved and returns a non-null result.
        assertNotNull(userGroupDAO.save(link));
        // a second identical link is refused by the key and ignored by the DAO
        assertNull(userGroupDAO.save(link));
        UserGroupDTO bobRisk = new UserGroupDTO();
        bobRisk.setUserId(bobId);
        bobRisk.setGroupId(riskId);
        userGroupDAO.save(bobRisk);
        UserGroupDTO aliceRisk = new UserGroupDTO();
        aliceRisk.setUserId(aliceId);
        aliceRisk.setGroupId(riskId);
        userGroupDAO.save(aliceRisk);

        // The first user is linked to both groups, desk and risk, so there are 2 memberships.
        assertEquals(2, userGroupDAO.findByUsername("alice").size());
        // The risk group holds both users, so it also has 2.
        assertEquals(2, userGroupDAO.findByGroupName("risk").size());
        // Deleting by the link DTO removes exactly the one matching row.
        assertEquals(1, userGroupDAO.delete(aliceRisk));

        // Deleting the risk group takes the second user's only remaining membership with it.
        groupDAO.delete(riskId);
        assertTrue(userGroupDAO.findByUserId(bobId).isEmpty());
        // This is the id overload of delete, not the username one. It removes the first user's
        // desk link, the last membership left.
        userDAO.delete(aliceId);
        assertTrue(userGroupDAO.findAll().isEmpty());
    }
}
