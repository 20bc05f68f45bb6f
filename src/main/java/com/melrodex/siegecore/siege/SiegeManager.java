/*
 * Tracks player-owned siege cores through their lifecycle: threat builds up, a pending countdown
 * runs, a siege runs, and the base is torn down when its core block disappears. Player entry
 * points (placing, breaking, right-clicking, healing, commands and Core UI actions) look up a
 * BaseData in the shared BaseStore, check the player's role, change the base and mostly save and
 * reopen the UI. Each call to tick advances the ActiveSiege of every base in each level. Every
 * 20th call it also runs a per-base pass that adds threat, counts down pending invasions and
 * refreshes the threat bars. Sieges, threat bars and invites live only in this manager's maps,
 * keyed by base id or player UUID, while lasting state is kept in BaseData.
 */
package com.melrodex.siegecore.siege;

import com.melrodex.siegecore.config.SiegeConfig;
import com.melrodex.siegecore.data.BaseData;
import com.melrodex.siegecore.data.BaseStore;
import com.melrodex.siegecore.network.SiegeCoreNetworking;
import com.melrodex.siegecore.registry.ModBlocks;
import com.melrodex.siegecore.util.PlayerMessages;
import com.melrodex.siegecore.util.SiegeScoreboard;
import com.melrodex.siegecore.util.SiegeTexts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public class SiegeManager {
    private final SiegeConfig config;
    private final BaseStore store;
    /**
     * Running sieges by base id, held only in memory; recoverActiveSiegeIfMissing rebuilds one for
     * a base whose saved active flag is true but which has no entry here.
     */
    private final Map<String, ActiveSiege> activeSieges = new HashMap<>();
    /**
     * Idle threat bars by base id, created lazily by updateIdleCoreBossBar and dropped by
     * removeThreatBar whenever a siege runs or the base goes away.
     */
    private final Map<String, class_3213> threatBars = new HashMap<>();
    private final Random random = new Random();
    /**
     * Open invites keyed by the invited player's UUID string, so a second invite to the same
     * player replaces the first.
     */
    private final Map<String, PendingInvite> pendingInvites = new HashMap<>();

    /**
     * Counts tick calls; tickLevel runs its per-base pass only when this is a multiple of 20.
     */
    private int tickCounter = 0;
    /**
     * Counts tick calls since the last periodic store save; reset to zero at each save.
     */
    private int saveCounter = 0;

    public SiegeManager(SiegeConfig config, BaseStore store) {
        this.config = config;
        this.store = store;
    }

    /**
     * A player may own only one core. An old position that no longer holds a real Siege Core
     * (a destroyed core, for example) is cleaned up when it is met.
     */
    public boolean canPlaceCore(class_3222 player) {
        class_3218 level = player.method_51469();
        // Clearing a stale entry first lets a player whose core was destroyed place a new one.
        // Only an owned base in the player's current level is checked, so a stale base saved in
        // another dimension still blocks placement.
        cleanupInvalidOwnedBaseInCurrentDimension(level, player);
        Optional<BaseData> owned = store.findOwnedBy(player);
        if (owned.isPresent()) {
            BaseData base = owned.get();
            PlayerMessages.sendKey(player, "message.siegecore.core.already_owned", base.x, base.y, base.z, base.dimension);
            return false;
        }
        return true;
    }

    /**
     * A core is the base.
     * The owner is set from the player who places the core.
     */
    public void handleCorePlaced(class_3222 player, class_2338 pos) {
        class_3218 level = player.method_51469();
        // A base already stored at this position, such as one registered through
        // handleCoreRightClick, ends the call without a message.
        Optional<BaseData> alreadyAtPosition = store.findAt(level, pos);
        if (alreadyAtPosition.isPresent()) return;

        // Repeats the single-core rule from canPlaceCore, so this path never stores a second owned
        // base for the player.
        cleanupInvalidOwnedBaseInCurrentDimension(level, player);
        Optional<BaseData> owned = store.findOwnedBy(player);
        if (owned.isPresent()) {
            BaseData base = owned.get();
            PlayerMessages.sendKey(player, "message.siegecore.core.place_blocked", base.x, base.y, base.z);
            return;
        }

        // New bases start idle at difficulty 1 with no threat, and infinity mode is on only when
        // the server both allows it and enables it by default. handleCoreRightClick sets the same
        // starting values, so change both together.
        BaseData base = BaseData.create(player, pos, config.coreMaxHealth);
        base.difficulty = 1;
        base.progress = 0.0D;
        base.threatPoints = 0.0D;
        base.invasionPending = false;
        base.pendingStartTicks = 0;
        base.active = false;
        base.minPlayersToStart = config.defaultMinPlayersToStart;
        base.infinityMode = config.infinityModeEnabledByDefault && config.allowInfinityMode;
        // With difficulty just set to 1, this gives an infinity level of 1.
        base.infinityLevel = Math.max(1, base.difficulty);
        store.add(base);
        grantAdvancement(level, player, "place_core");
        PlayerMessages.sendKey(player, "message.siegecore.core.placed");
    }

    /**
     * Returns whether the break may go ahead: true when no base is stored at pos or when the owner
     * breaks it, false for anyone else. For the owner, the threat bar, any running siege and the
     * stored base are all removed before returning, so nothing stays tied to the position.
     */
    public boolean handleCoreBreakAttempt(class_3222 player, class_2338 pos) {
        class_3218 level = player.method_51469();
        Optional<BaseData> maybeBase = store.findAt(level, pos);
        if (maybeBase.isEmpty()) return true;
        BaseData base = maybeBase.get();
        if (!base.isOwner(player)) {
            PlayerMessages.sendKey(player, "message.siegecore.core.only_owner_break", base.ownerName);
            return false;
        }

        removeThreatBar(base);
        ActiveSiege siege = activeSieges.remove(base.id);
        if (siege != null) siege.forceStop(level);
        base.active = false;
        store.remove(base);
        PlayerMessages.sendKey(player, "message.siegecore.core.removed");
        return true;
    }

    /**
     * Removes the player's owned base when its saved position in this level no longer holds the
     * Siege Core block: the bar is cleared, any running siege is force-stopped and the base leaves
     * the store. Bases in other dimensions are left alone because only this level's block is
     * checked.
     */
    private void cleanupInvalidOwnedBaseInCurrentDimension(class_3218 level, class_3222 player) {
        Optional<BaseData> owned = store.findOwnedBy(player);
        if (owned.isEmpty()) return;
        BaseData base = owned.get();
        if (!base.isInDimension(level)) return;
        if (!level.method_8320(base.pos()).method_27852(ModBlocks.SIEGE_CORE)) {
            removeThreatBar(base);
            ActiveSiege siege = activeSieges.remove(base.id);
            if (siege != null) siege.forceStop(level);
            store.remove(base);
            PlayerMessages.sendKey(player, "message.siegecore.core.stale_cleaned");
        }
    }

    /**
     * Levels are ticked in turn after tickCounter has been raised once, so every level sees the
     * same counter value and runs its 20-tick pass on the same call. The store is saved after
     * every 600 calls.
     */
    public void tick(MinecraftServer server) {
        tickCounter++;
        saveCounter++;
        for (class_3218 level : server.method_3738()) tickLevel(level);
        if (saveCounter >= 600) {
            saveCounter = 0;
            store.save();
        }
    }

    // Opens the Core UI, registering a new base first if none exists at this position.
    public void handleCoreRightClick(class_3222 player, class_2338 pos) {
        class_3218 level = player.method_51469();
        Optional<BaseData> existing = store.findAt(level, pos);
        // No base is stored here yet: one is registered under the same single-core rule and the UI
        // opens straight away.
        if (existing.isEmpty()) {
            if (!canPlaceCore(player)) return;
            BaseData base = BaseData.create(player, pos, config.coreMaxHealth);
            base.difficulty = 1;
            base.progress = 0.0D;
            base.threatPoints = 0.0D;
            base.invasionPending = false;
            base.pendingStartTicks = 0;
            base.active = false;
            base.minPlayersToStart = config.defaultMinPlayersToStart;
            base.infinityMode = config.infinityModeEnabledByDefault && config.allowInfinityMode;
            base.infinityLevel = Math.max(1, base.difficulty);
            store.add(base);
            grantAdvancement(level, player, "place_core");
            PlayerMessages.sendKey(player, "message.siegecore.base.registered");
            openCoreUi(player, base);
            return;
        }

        BaseData base = existing.get();
        base.normalize();
        if (!base.isMember(player)) {
            PlayerMessages.sendKey(player, "message.siegecore.base.not_member_owner", base.ownerName);
            return;
        }
        openCoreUi(player, base);
    }

    public Optional<BaseData> findBaseFor(class_3222 player) {
        // Prefer the nearest base around the player, then fall back to any base the player belongs to.
        Optional<BaseData> nearest = store.findNearest(player.method_51469(), player.method_24515(), config.baseRadius + 16);
        // The nearest base within baseRadius + 16 is used only if the player belongs to it; a
        // player standing near someone else's core falls through to store.findForPlayer.
        if (nearest.isPresent() && nearest.get().isMember(player)) return nearest;
        return store.findForPlayer(player);
    }

    /**
     * Only a manager may change difficulty, and only while no siege runs. The value is clamped by
     * the config, and the reply shows the resulting wave count and the damage multiplier to one
     * decimal place, for example 1.5.
     */
    public boolean setDifficulty(class_3222 player, int difficulty) {
        Optional<BaseData> maybeBase = findBaseFor(player);
        if (maybeBase.isEmpty()) {
            PlayerMessages.sendKey(player, "message.siegecore.no_base.place_core");
            return false;
        }
        BaseData base = maybeBase.get();
        if (!base.canManage(player)) {
            PlayerMessages.sendKey(player, "message.siegecore.settings.only_manager");
            return false;
        }
        if (base.active) {
            PlayerMessages.sendKey(player, "message.siegecore.difficulty.active_blocked");
            return false;
        }
        base.difficulty = config.clampDifficulty(difficulty);
        PlayerMessages.sendKey(player, "message.siegecore.difficulty.set", base.difficulty, config.wavesForBase(base), String.format("%.1f", config.damageMultiplierForLevel(config.effectiveLevel(base), base.infinityMode && config.allowInfinityMode)));
        store.save();
        return true;
    }

    /**
     * The manual flag makes startSiege announce every refusal reason to the team members in the
     * level.
     */
    public boolean startManually(class_3222 player) {
        Optional<BaseData> maybeBase = findBaseFor(player);
        if (maybeBase.isEmpty()) {
            PlayerMessages.sendKey(player, "message.siegecore.no_base");
            return false;
        }
        return startSiege(player.method_51469(), maybeBase.get(), true);
    }

    public boolean stopManually(class_3222 player) {
        Optional<BaseData> maybeBase = findBaseFor(player);
        if (maybeBase.isEmpty()) {
            PlayerMessages.sendKey(player, "message.siegecore.no_base");
            return false;
        }
        BaseData base = maybeBase.get();
        // The siege leaves the map before it is stopped, so tickLevel no longer advances it.
        ActiveSiege siege = activeSieges.remove(base.id);
        if (siege == null) {
            PlayerMessages.sendKey(player, "message.siegecore.no_active_invasion");
            return false;
        }
        siege.forceStop(player.method_51469());
        // A manual stop also sets threat and progress back to zero and cancels any countdown, so
        // the next invasion must be built up from nothing.
        base.active = false;
        base.progress = 0.0D;
        base.threatPoints = 0.0D;
        base.invasionPending = false;
        base.pendingStartTicks = 0;
        PlayerMessages.sendKey(player, "message.siegecore.invasion.stopped");
        store.save();
        return true;
    }

    /**
     * Managers invite; players who are already members are refused. The invite is stored under the
     * member's UUID with the current time, and the member gets a clickable [ACCEPT] that runs
     * /siege accept; acceptInvite honours the invite for five minutes.
     */
    public boolean inviteMember(class_3222 owner, class_3222 member) {
        Optional<BaseData> maybeBase = findBaseFor(owner);
        if (maybeBase.isEmpty()) {
            PlayerMessages.sendKey(owner, "message.siegecore.no_base");
            return false;
        }
        BaseData base = maybeBase.get();
        if (!base.canManage(owner)) {
            PlayerMessages.sendKey(owner, "message.siegecore.team.only_manager_add");
            return false;
        }
        if (base.isMember(member)) {
            PlayerMessages.sendKey(owner, "message.siegecore.team.already_member", member.method_5820());
            return false;
        }
        pendingInvites.put(member.method_5667().toString(), new PendingInvite(base.id, owner.method_5820(), System.currentTimeMillis()));
        PlayerMessages.sendKey(owner, "message.siegecore.team.invite_sent", member.method_5820());
        class_2561 accept = class_2561.method_43470("[ACCEPT]")
            .method_27694(style -> style.method_10977(class_124.field_1060).method_10982(true).method_10958(new class_2558.class_10609("/siege accept")));
        member.method_64398(class_2561.method_43470("[SiegeCore] ")
            .method_10852(SiegeTexts.tr("message.siegecore.team.invited", owner.method_5820(), base.ownerName))
            .method_10852(class_2561.method_43470(" "))
            .method_10852(accept));
        return true;
    }

    /**
     * Managers may remove plain members, but only the owner may remove a manager, and the owner
     * can never be removed. The base is chosen through findBaseFor for the acting player.
     */
    public boolean removeMember(class_3222 owner, class_3222 member) {
        Optional<BaseData> maybeBase = findBaseFor(owner);
        if (maybeBase.isEmpty()) {
            PlayerMessages.sendKey(owner, "message.siegecore.no_base");
            return false;
        }
        BaseData base = maybeBase.get();
        if (!base.canManage(owner)) {
            PlayerMessages.sendKey(owner, "message.siegecore.team.only_manager_remove");
            return false;
        }
        if (base.isOwner(member)) {
            PlayerMessages.sendKey(owner, "message.siegecore.team.cannot_remove_owner");
            return false;
        }
        if (base.isManager(member) && !base.isOwner(owner)) {
            PlayerMessages.sendKey(owner, "message.siegecore.team.only_owner_manager");
            return false;
        }
        base.removeMember(member.method_5667());
        PlayerMessages.sendKey(owner, "message.siegecore.team.removed", member.method_5820());
        store.save();
        return true;
    }

    public boolean acceptInvite(class_3222 player) {
        // The invite is removed before it is checked, so an expired invite is used up and a second
        // accept finds nothing. 5 * 60 * 1000 ms is five minutes: an invite made at time 0 is
        // accepted until 300000 ms later.
        PendingInvite invite = pendingInvites.remove(player.method_5667().toString());
        if (invite == null || System.currentTimeMillis() - invite.createdAtMillis > 5 * 60 * 1000L) {
            PlayerMessages.sendKey(player, "message.siegecore.team.no_invite");
            return false;
        }
        // The base is looked up by id again, since it may have been removed after the invite was
        // sent.
        BaseData base = findById(invite.baseId);
        if (base == null) {
            PlayerMessages.sendKey(player, "message.siegecore.base.no_longer_exists");
            return false;
        }
        base.addMember(player);
        PlayerMessages.sendKey(player, "message.siegecore.team.added_to", base.ownerName);
        store.save();
        return true;
    }


    /**
     * Only the owner promotes, and the target must be a member other than the owner; both players
     * are told of the change.
     */
    public boolean promoteMember(class_3222 owner, class_3222 member) {
        Optional<BaseData> maybeBase = findBaseFor(owner);
        if (maybeBase.isEmpty()) {
            PlayerMessages.sendKey(owner, "message.siegecore.no_base");
            return false;
        }

        BaseData base = maybeBase.get();
        if (!base.isOwner(owner)) {
            PlayerMessages.sendKey(owner, "message.siegecore.team.only_owner_manager");
            return false;
        }

        if (!base.isMember(member) || base.isOwner(member)) {
            PlayerMessages.sendKey(owner, "message.siegecore.team.promote_invalid");
            return false;
        }

        base.promoteManager(member);
        PlayerMessages.sendKey(owner, "message.siegecore.team.promoted", member.method_5820());
        PlayerMessages.sendKey(member, "message.siegecore.team.promoted_self", base.ownerName);
        store.save();
        return true;
    }

    /**
     * Only the owner demotes; the target is passed straight to demoteManager without a membership
     * check here.
     */
    public boolean demoteMember(class_3222 owner, class_3222 member) {
        Optional<BaseData> maybeBase = findBaseFor(owner);
        if (maybeBase.isEmpty()) {
            PlayerMessages.sendKey(owner, "message.siegecore.no_base");
            return false;
        }

        BaseData base = maybeBase.get();
        if (!base.isOwner(owner)) {
            PlayerMessages.sendKey(owner, "message.siegecore.team.only_owner_manager");
            return false;
        }

        base.demoteManager(member);
        PlayerMessages.sendKey(owner, "message.siegecore.team.demoted", member.method_5820());
        store.save();
        return true;
    }

    public boolean adjustMinPlayers(class_3222 player, int delta) {
        Optional<BaseData> maybeBase = findBaseFor(player);
        if (maybeBase.isEmpty()) {
            PlayerMessages.sendKey(player, "message.siegecore.no_base");
            return false;
        }
        return adjustMinPlayers(player, maybeBase.get(), delta);
    }

    /**
     * Shared by the command overload and the Core UI buttons, and limited to managers. The value
     * is clamped to 1..20, so 20 + 1 stays 20 and 1 - 1 stays 1, and the UI is reopened to show
     * the result.
     */
    private boolean adjustMinPlayers(class_3222 player, BaseData base, int delta) {
        if (!base.canManage(player)) {
            PlayerMessages.sendKey(player, "message.siegecore.settings.only_manager");
            return false;
        }
        base.minPlayersToStart = Math.max(1, Math.min(20, base.minPlayersToStart + delta));
        PlayerMessages.sendKey(player, "message.siegecore.settings.min_players", base.minPlayersToStart);
        store.save();
        openCoreUi(player, base);
        return true;
    }

    /**
     * Lists the owner and the members, each with an online label. Online status is judged only
     * against players in the caller's current level, so a member in another dimension shows as
     * offline. A member with no stored name is shown by a fallback label plus the first eight
     * characters of the UUID.
     */
    public boolean showTeam(class_3222 player) {
        Optional<BaseData> maybeBase = findBaseFor(player);
        if (maybeBase.isEmpty()) {
            PlayerMessages.sendKey(player, "message.siegecore.no_base");
            return false;
        }
        BaseData base = maybeBase.get();
        class_3218 level = player.method_51469();
        PlayerMessages.sendKey(player, "message.siegecore.team.header", base.ownerName);
        PlayerMessages.sendKey(player, "message.siegecore.team.owner_line", base.ownerName, onlineStatus(level, base.ownerUuid));
        if (base.memberUuids.isEmpty()) {
            PlayerMessages.sendKey(player, "message.siegecore.team.no_members");
            return true;
        }
        for (String uuid : base.memberUuids) {
            String name = base.memberNames.getOrDefault(uuid, "Unbekannt/Offline " + uuid.substring(0, Math.min(8, uuid.length())));
            String role = base.isManagerUuid(uuid) ? SiegeTexts.raw(config.serverLanguage, "screen.siegecore.team.role.manager") : SiegeTexts.raw(config.serverLanguage, "screen.siegecore.team.role.member");
            PlayerMessages.sendKey(player, "message.siegecore.team.member_line", name + " (" + role + ")", onlineStatus(level, uuid));
        }
        return true;
    }

    /**
     * Turning the HUD off also takes the player off this base's threat bar at once and sends a
     * hidden invasion-HUD payload. Turning it on only stores the flag, and the bar picks the
     * player up on its next refresh.
     */
    public boolean setHud(class_3222 player, boolean enabled) {
        Optional<BaseData> maybeBase = findBaseFor(player);
        if (maybeBase.isEmpty()) {
            PlayerMessages.sendKey(player, "message.siegecore.no_base");
            return false;
        }
        BaseData base = maybeBase.get();
        if (!base.isMember(player)) {
            PlayerMessages.sendKey(player, "message.siegecore.not_member");
            return false;
        }
        base.setHudEnabled(player, enabled);
        if (!enabled) {
            class_3213 threatBar = threatBars.get(base.id);
            if (threatBar != null) threatBar.method_14089(player);
            hideInvasionHudFor(player, base);
        }
        PlayerMessages.sendKey(player, enabled ? "message.siegecore.hud.enabled" : "message.siegecore.hud.disabled");
        store.save();
        return true;
    }

    // ===== Core UI backend =====

    public void handleCoreUiAction(class_3222 player, String baseId, String action) {
        // Handles button presses from the Core UI. Before any action runs, the base must still
        // exist, must sit in the player's current level with its core block present, and the
        // player must be a member.
        if (baseId == null || action == null) return;
        BaseData base = findById(baseId);
        if (base == null) {
            PlayerMessages.sendKey(player, "message.siegecore.base.no_longer_exists");
            return;
        }
        class_3218 level = player.method_51469();
        if (!base.isInDimension(level) || !level.method_8320(base.pos()).method_27852(ModBlocks.SIEGE_CORE)) {
            PlayerMessages.sendKey(player, "message.siegecore.core.missing_saved_position");
            return;
        }
        if (!base.isMember(player)) {
            PlayerMessages.sendKey(player, "message.siegecore.not_member");
            return;
        }

        // Actions match either exactly or by prefix; prefixed forms carry an upgrade id, a defense
        // item id or a member UUID after the colon. An action that matches none of them does
        // nothing.
        if ("toggle_hud".equals(action)) {
            boolean enabled = !base.isHudEnabled(player);
            base.setHudEnabled(player, enabled);
            if (!enabled) {
                class_3213 threatBar = threatBars.get(base.id);
                if (threatBar != null) threatBar.method_14089(player);
                hideInvasionHudFor(player, base);
            }
            store.save();
            openCoreUi(player, base);
            return;
        }
        // The owner cannot leave. A leaving member is taken off the threat bar and, unlike with
        // the other actions, gets no reopened UI.
        if ("leave_team".equals(action)) {
            if (base.isOwner(player)) {
                PlayerMessages.sendKey(player, "message.siegecore.team.owner_cannot_leave");
                openCoreUi(player, base);
                return;
            }
            base.removeMember(player.method_5667());
            class_3213 threatBar = threatBars.get(base.id);
            if (threatBar != null) threatBar.method_14089(player);
            PlayerMessages.sendKey(player, "message.siegecore.team.left");
            store.save();
            return;
        }
        if ("min_players_up".equals(action)) {
            adjustMinPlayers(player, base, 1);
            return;
        }
        if ("min_players_down".equals(action)) {
            adjustMinPlayers(player, base, -1);
            return;
        }
        if ("toggle_infinity".equals(action)) {
            toggleInfinityMode(player, base);
            return;
        }
        if ("claim_rewards".equals(action)) {
            claimRewards(player, base);
            return;
        }
        if (action.startsWith("buy_upgrade:")) {
            buyCoreUpgrade(player, base, action.substring("buy_upgrade:".length()));
            return;
        }
        if (action.startsWith("buy_defense:")) {
            buyDefenseItem(player, base, action.substring("buy_defense:".length()));
            return;
        }
        if (action.startsWith("promote:")) {
            handleCoreUiPromoteDemote(player, base, action.substring("promote:".length()), true);
            return;
        }
        if (action.startsWith("demote:")) {
            handleCoreUiPromoteDemote(player, base, action.substring("demote:".length()), false);
            return;
        }
        if ("refresh".equals(action)) {
            openCoreUi(player, base);
        }
    }

    /**
     * Buying needs the shop and tokens both enabled and a manager as buyer. The config marks an
     * unknown item with a count of zero or less or a cost of Integer.MAX_VALUE, and
     * defenseShopStack marks it with an empty stack; any of these rejects the purchase.
     */
    private void buyDefenseItem(class_3222 player, BaseData base, String itemId) {
        if (!config.defenseShopEnabled || !config.siegeTokensEnabled) {
            sendUpgradeToastError(player, "message.siegecore.shop.disabled");
            openCoreUi(player, base);
            return;
        }
        if (!base.canManage(player)) {
            sendUpgradeToastError(player, "message.siegecore.settings.only_manager");
            openCoreUi(player, base);
            return;
        }

        class_1799 stack = defenseShopStack(itemId);
        int count = config.defenseShopCount(itemId);
        int cost = config.defenseShopCost(itemId);
        if (stack.method_7960() || count <= 0 || cost == Integer.MAX_VALUE) {
            sendUpgradeToastError(player, "message.siegecore.shop.unknown");
            openCoreUi(player, base);
            return;
        }
        if (base.siegeTokens < cost) {
            sendUpgradeToastError(player, "message.siegecore.upgrade.not_enough_tokens", cost, base.siegeTokens);
            openCoreUi(player, base);
            return;
        }

        // Tokens are taken before the item is handed over. When inventory insertion reports false,
        // the stack goes to method_7328 on the player instead.
        base.siegeTokens -= cost;
        stack.method_7939(Math.max(1, count));
        boolean inserted = player.method_31548().method_7394(stack);
        if (!inserted) player.method_7328(stack, false);
        store.save();

        // The toast carries the count, the item id with an item: prefix and the remaining token
        // balance, all as strings.
        ServerPlayNetworking.send(player, new SiegeCoreNetworking.UpgradeToastPayload(false, "toast.siegecore.shop.purchased.title", "message.siegecore.shop.purchased", List.of(Integer.toString(count), "item:" + itemId, Long.toString(base.siegeTokens))));
        openCoreUi(player, base);
    }

    /**
     * Maps the six shop ids to their blocks; any other id yields the empty stack, which
     * buyDefenseItem treats as unknown.
     */
    private class_1799 defenseShopStack(String itemId) {
        if ("siege_barricade".equals(itemId)) return new class_1799(ModBlocks.SIEGE_BARRICADE);
        if ("spike_trap".equals(itemId)) return new class_1799(ModBlocks.SPIKE_TRAP);
        if ("slow_trap".equals(itemId)) return new class_1799(ModBlocks.SLOW_TRAP);
        if ("flame_trap".equals(itemId)) return new class_1799(ModBlocks.FLAME_TRAP);
        if ("frost_totem".equals(itemId)) return new class_1799(ModBlocks.FROST_TOTEM);
        if ("repair_pylon".equals(itemId)) return new class_1799(ModBlocks.REPAIR_PYLON);
        return class_1799.field_8037;
    }

    /**
     * Upgrades need the feature enabled, a manager and an idle base (neither running nor pending).
     * A max level of zero or less marks an unknown id, and a level already at its max is refused
     * before the cost is read.
     */
    private void buyCoreUpgrade(class_3222 player, BaseData base, String upgradeId) {
        if (!config.coreUpgradesEnabled) {
            sendUpgradeToastError(player, "message.siegecore.upgrade.disabled");
            openCoreUi(player, base);
            return;
        }
        if (!base.canManage(player)) {
            sendUpgradeToastError(player, "message.siegecore.settings.only_manager");
            openCoreUi(player, base);
            return;
        }
        if (base.active || base.invasionPending) {
            sendUpgradeToastError(player, "message.siegecore.upgrade.active_blocked");
            openCoreUi(player, base);
            return;
        }

        int max = config.upgradeMaxLevel(upgradeId);
        if (max <= 0) {
            sendUpgradeToastError(player, "message.siegecore.upgrade.unknown");
            openCoreUi(player, base);
            return;
        }
        int current = base.upgradeLevel(upgradeId);
        if (current >= max) {
            sendUpgradeToastError(player, "message.siegecore.upgrade.maxed");
            openCoreUi(player, base);
            return;
        }

        int cost = config.upgradeCost(base, upgradeId);
        if (base.siegeTokens < cost) {
            sendUpgradeToastError(player, "message.siegecore.upgrade.not_enough_tokens", cost, base.siegeTokens);
            openCoreUi(player, base);
            return;
        }

        base.siegeTokens -= cost;
        base.setUpgradeLevel(upgradeId, current + 1);

        // Armor adds its HP to current health at once, capped by the effective maximum computed
        // after the new level is stored. With 480 health, 50 HP per level and a cap of 550, the
        // core goes to 530.
        if ("core_armor".equals(upgradeId)) {
            base.coreHealth = Math.min(base.effectiveMaxHealth(config.coreMaxHealth, config.coreArmorHpPerLevel, config.coreLevelBonusHp(base)), base.coreHealth + config.coreArmorHpPerLevel);
        }
        // Shield charges are raised to at least the upgrade's value rather than added to it, so
        // higher existing charges are kept and lower ones are topped up.
        if ("emergency_shield".equals(upgradeId)) {
            base.emergencyShieldCharges = Math.max(base.emergencyShieldCharges, base.upgradeEmergencyShield);
        }

        store.save();
        ServerPlayNetworking.send(player, SiegeCoreNetworking.UpgradeToastPayload.success(upgradeId, current + 1, base.siegeTokens));
        openCoreUi(player, base);
    }

    private void sendUpgradeToastError(class_3222 player, String messageKey, Object... args) {
        ServerPlayNetworking.send(player, SiegeCoreNetworking.UpgradeToastPayload.error(messageKey, args));
    }

    /**
     * Managers can claim, or any member when allowAnyTeamMemberClaimRewards is set. Pending tokens
     * move into the base's token balance, and each stash entry is handed out by a give command run
     * on the server for the claiming player.
     */
    private void claimRewards(class_3222 player, BaseData base) {
        if (!base.isMember(player)) {
            PlayerMessages.sendKey(player, "message.siegecore.not_member");
            return;
        }
        if (!config.allowAnyTeamMemberClaimRewards && !base.canManage(player)) {
            PlayerMessages.sendKey(player, "message.siegecore.rewards.only_manager");
            openCoreUi(player, base);
            return;
        }

        base.normalize();
        if (!base.hasPendingRewards()) {
            PlayerMessages.sendKey(player, "message.siegecore.rewards.none");
            openCoreUi(player, base);
            return;
        }

        long tokens = Math.max(0L, base.pendingRewardTokens);
        if (tokens > 0L) base.siegeTokens += tokens;

        int itemTypes = 0;
        if (base.rewardStash != null) {
            // Loops over a copy of the entries. An entry with an amount that is not positive, or
            // an id that fails the character check, is skipped but still cleared below. With
            // {minecraft:diamond=3, Bad Item=2}, one give runs, itemTypes is 1 and both entries
            // are cleared.
            for (Map.Entry<String, Integer> entry : new ArrayList<>(base.rewardStash.entrySet())) {
                String item = entry.getKey();
                int amount = Math.max(0, entry.getValue());
                // Only plain item ids are passed on to the give command.
                if (amount <= 0 || item == null || item.isBlank() || !item.matches("[a-z0-9_:.\\-]+")) continue;
                itemTypes++;
                SiegeScoreboard.run(player.method_51469().method_8503(), "give " + player.method_5820() + " " + item + " " + amount);
            }
        }

        base.clearPendingRewards();
        store.save();
        PlayerMessages.sendKey(player, "message.siegecore.rewards.claimed", tokens, itemTypes, base.siegeTokens);
        openCoreUi(player, base);
    }

    public boolean setInfinityMode(class_3222 player, boolean enabled) {
        Optional<BaseData> maybeBase = findBaseFor(player);
        if (maybeBase.isEmpty()) {
            PlayerMessages.sendKey(player, "message.siegecore.no_base");
            return false;
        }
        return setInfinityMode(player, maybeBase.get(), enabled);
    }

    /**
     * Needs the server to allow infinity mode, a manager and an idle base. Enabling raises
     * infinityLevel to at least the current difficulty and at least 1, so difficulty 4 with
     * infinityLevel 2 resumes at 4. Disabling keeps the level stored.
     */
    private boolean setInfinityMode(class_3222 player, BaseData base, boolean enabled) {
        if (!config.allowInfinityMode) {
            PlayerMessages.sendKey(player, "message.siegecore.infinity.disabled_server");
            return false;
        }
        if (!base.canManage(player)) {
            PlayerMessages.sendKey(player, "message.siegecore.settings.only_manager");
            return false;
        }
        if (base.active || base.invasionPending) {
            PlayerMessages.sendKey(player, "message.siegecore.infinity.active_blocked");
            return false;
        }

        base.infinityMode = enabled;
        if (enabled) base.infinityLevel = Math.max(1, Math.max(base.infinityLevel, base.difficulty));
        store.save();
        PlayerMessages.sendKey(player, enabled ? "message.siegecore.infinity.enabled" : "message.siegecore.infinity.disabled");
        openCoreUi(player, base);
        return true;
    }

    private void toggleInfinityMode(class_3222 player, BaseData base) {
        setInfinityMode(player, base, !base.infinityMode);
    }

    /**
     * Owner only. The target UUID comes as text inside the action and must name a stored member
     * other than the owner. The shown name falls back to the first eight UUID characters when no
     * name is stored.
     */
    private void handleCoreUiPromoteDemote(class_3222 owner, BaseData base, String targetUuid, boolean promote) {
        if (!base.isOwner(owner)) {
            PlayerMessages.sendKey(owner, "message.siegecore.team.only_owner_manager");
            openCoreUi(owner, base);
            return;
        }
        if (targetUuid == null || targetUuid.isBlank() || base.ownerUuid.equals(targetUuid) || !base.memberUuids.contains(targetUuid)) {
            PlayerMessages.sendKey(owner, "message.siegecore.team.promote_invalid");
            openCoreUi(owner, base);
            return;
        }

        String name = base.memberNames.getOrDefault(targetUuid, targetUuid.substring(0, Math.min(8, targetUuid.length())));
        if (promote) {
            base.promoteManagerUuid(targetUuid, name);
            PlayerMessages.sendKey(owner, "message.siegecore.team.promoted", name);
        } else {
            base.demoteManagerUuid(targetUuid);
            PlayerMessages.sendKey(owner, "message.siegecore.team.demoted", name);
        }
        store.save();
        openCoreUi(owner, base);
    }

    /**
     * A failed send is swallowed, so it never aborts the settings change that called this. A null
     * base sends an empty id.
     */
    private void hideInvasionHudFor(class_3222 player, BaseData base) {
        try {
            ServerPlayNetworking.send(player, SiegeCoreNetworking.InvasionHudPayload.hidden(base == null ? "" : base.id));
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Builds a fresh payload from the current base state and sends it; a runtime failure while
     * building or sending becomes a chat message instead.
     */
    public void openCoreUi(class_3222 player, BaseData base) {
        class_3218 level = player.method_51469();
        try {
            ServerPlayNetworking.send(player, createCoreUiPayload(level, player, base));
        } catch (RuntimeException ex) {
            PlayerMessages.sendKey(player, "message.siegecore.ui.open_failed");
        }
    }

    /**
     * Status priority: a running siege reports starting (before its first wave), cooldown (between
     * waves, with seconds left), boss or active. Without a siege, a pending base reports its
     * countdown and an idle base reports ready.
     */
    private SiegeCoreNetworking.OpenCoreUiPayload createCoreUiPayload(class_3218 level, class_3222 viewer, BaseData base) {
        ActiveSiege siege = activeSieges.get(base.id);
        int currentWave = siege == null ? 0 : siege.getCurrentWave();
        int totalWaves = siege == null ? config.wavesForBase(base) : siege.getTotalWaves();
        int seconds = 0;
        String status;
        if (siege != null) {
            if (siege.isWaitingForWave()) {
                seconds = siege.getSecondsUntilNextWave();
                status = siege.isBeforeFirstWave() ? "ui.status.starting" : "ui.status.cooldown";
            } else {
                status = siege.isBossFightActive(level) ? "ui.status.boss" : "ui.status.active";
            }
        } else if (base.invasionPending) {
            // Rounds ticks up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2, 20 gives 1 and
            // 0 gives 0.
            seconds = Math.max(0, (base.pendingStartTicks + 19) / 20);
            status = "ui.status.pending";
        } else {
            status = "ui.status.ready";
        }

        // Each list entry is a pipe-separated record. Team lines are name|roleKey|statusKey|uuid
        // with the owner first, mob lines are count|typeKey and reward lines are amount|key. A
        // layout change here must be matched wherever these strings are split.
        List<String> teamLines = new ArrayList<>();
        teamLines.add(base.ownerName + "|screen.siegecore.team.role.owner|" + onlineStatusKey(level, base.ownerUuid) + "|" + base.ownerUuid);
        for (String uuid : base.memberUuids) {
            String fallback = "Offline " + uuid.substring(0, Math.min(8, uuid.length()));
            String name = base.memberNames.getOrDefault(uuid, fallback);
            String roleKey = base.isManagerUuid(uuid) ? "screen.siegecore.team.role.manager" : "screen.siegecore.team.role.member";
            teamLines.add(name + "|" + roleKey + "|" + onlineStatusKey(level, uuid) + "|" + uuid);
        }

        List<String> mobLines = new ArrayList<>();
        if (siege != null) {
            for (Map.Entry<String, Integer> entry : siege.getRemainingMobTypeKeyCounts(level).entrySet()) {
                mobLines.add(entry.getValue() + "|" + entry.getKey());
            }
        }

        List<String> rewardLines = new ArrayList<>();
        List<String> upgradeLines = new ArrayList<>();
        List<String> defenseShopLines = new ArrayList<>();
        // Without a running siege the preview is predicted from the config; with one, the siege
        // supplies its own lines.
        List<String> wavePreviewLines = siege == null ? previewLinesForBase(base) : siege.getWavePreviewLines();
        // normalize runs after the preview is built but before the reward fields are read.
        base.normalize();
        if (base.pendingRewardTokens > 0) {
            rewardLines.add(base.pendingRewardTokens + "|screen.siegecore.reward.tokens");
        }
        if (base.rewardStash != null) {
            for (Map.Entry<String, Integer> entry : base.rewardStash.entrySet()) {
                rewardLines.add(entry.getValue() + "|" + entry.getKey());
            }
        }

        // Upgrade lines come in this fixed order, and each is left out when its max level is not
        // positive.
        if (config.coreUpgradesEnabled) {
            addUpgradeLine(upgradeLines, base, "core_armor");
            addUpgradeLine(upgradeLines, base, "threat_stabilizer");
            addUpgradeLine(upgradeLines, base, "repair_efficiency");
            addUpgradeLine(upgradeLines, base, "air_defense");
            addUpgradeLine(upgradeLines, base, "reward_booster");
            addUpgradeLine(upgradeLines, base, "emergency_shield");
            addUpgradeLine(upgradeLines, base, "core_regeneration");
            addUpgradeLine(upgradeLines, base, "wave_delay");
            addUpgradeLine(upgradeLines, base, "elite_ward");
        }

        if (config.defenseShopEnabled && config.siegeTokensEnabled) {
            addDefenseShopLine(defenseShopLines, "siege_barricade");
            addDefenseShopLine(defenseShopLines, "spike_trap");
            addDefenseShopLine(defenseShopLines, "slow_trap");
            addDefenseShopLine(defenseShopLines, "flame_trap");
            addDefenseShopLine(defenseShopLines, "frost_totem");
            addDefenseShopLine(defenseShopLines, "repair_pylon");
        }

        int coreXpRequired = config.coreXpRequiredForLevel(base.coreLevel);

        // Arguments are positional and must follow the payload record's declared order.
        return new SiegeCoreNetworking.OpenCoreUiPayload(
            base.id,
            base.ownerName,
            base.isOwner(viewer),
            base.canManage(viewer),
            !base.isOwner(viewer),
            base.isHudEnabled(viewer),
            base.active,
            base.invasionPending,
            config.effectiveLevel(base),
            base.infinityMode && config.allowInfinityMode,
            base.infinityLevel,
            base.highestInfinityLevel,
            base.highestInfinityWave,
            base.totalSiegeKills,
            base.totalBossKills,
            base.totalInvasionWins,
            base.totalInvasionLosses,
            base.minPlayersToStart,
            currentWave,
            totalWaves,
            seconds,
            Math.max(0, base.coreHealth),
            base.effectiveMaxHealth(config.coreMaxHealth, config.coreArmorHpPerLevel, config.coreLevelBonusHp(base)),
            (int) Math.round(Math.max(0.0D, base.threatPoints)),
            config.threatPointsRequired,
            base.siegeTokens,
            base.pendingRewardTokens,
            base.coreLevel,
            base.coreXp,
            coreXpRequired,
            base.rewardSummary(),
            rewardLines,
            upgradeLines,
            defenseShopLines,
            wavePreviewLines,
            status,
            teamLines,
            mobLines
        );
    }

    /**
     * Line format is id|level|max|cost, and a maxed upgrade shows cost 0, for example
     * core_armor|3|3|0.
     */
    private void addUpgradeLine(List<String> lines, BaseData base, String id) {
        int max = config.upgradeMaxLevel(id);
        if (max <= 0) return;
        int level = base.upgradeLevel(id);
        int cost = level >= max ? 0 : config.upgradeCost(base, id);
        lines.add(id + "|" + level + "|" + max + "|" + cost);
    }

    /**
     * Line format is id|count|cost|translation key. Items the config marks unknown are left out,
     * using the same count and cost tests as buyDefenseItem.
     */
    private void addDefenseShopLine(List<String> lines, String id) {
        int count = config.defenseShopCount(id);
        int cost = config.defenseShopCost(id);
        if (count <= 0 || cost == Integer.MAX_VALUE) return;
        lines.add(id + "|" + count + "|" + cost + "|item.siegecore." + id);
    }

    /**
     * Predicts the next wave when no siege runs. nextWave is 1 when no wave has run, otherwise the
     * wave after activeCurrentWave capped at the wave count: current 4 of 5 gives 5, and current 5
     * stays 5. Enemies are ceil(base + perStage * level + perWave * (nextWave - 1)), at least 1;
     * with 5, 2, level 3, 1.5 and wave 3 that is 5 + 6 + 3 = 14.
     */
    private List<String> previewLinesForBase(BaseData base) {
        List<String> lines = new ArrayList<>();
        int effectiveLevel = config.effectiveLevel(base);
        int nextWave = base == null || base.activeCurrentWave <= 0 ? 1 : Math.min(config.wavesForBase(base), base.activeCurrentWave + 1);
        int predictedCount = Math.max(1, (int) Math.ceil(config.waveMobBaseCount
            + config.waveMobPerStageMultiplier * effectiveLevel
            + config.waveMobPerWaveBonus * Math.max(0, nextWave - 1)));
        lines.add("preview.siegecore.enemies|" + predictedCount);

        // A boss wave is every bossEveryNWaves-th wave, or the final wave when bossOnFinalWave is
        // set; with a period of 5, wave 10 qualifies. A boss rush raises the shown boss count once
        // the level reaches the infinity or the normal threshold, whichever applies to the base.
        boolean bossWave = config.bossFightsEnabled && ((config.bossEveryNWaves > 0 && (nextWave % config.bossEveryNWaves) == 0) || (config.bossOnFinalWave && nextWave == config.wavesForBase(base)));
        if (bossWave) {
            int maxBosses = config.bossRushEventEnabled && (base != null && base.infinityMode && config.allowInfinityMode
                ? effectiveLevel >= config.bossRushFromInfinityLevel
                : effectiveLevel >= config.bossRushFromStage)
                ? Math.max(1, config.bossRushMaxBosses)
                : 1;
            lines.add("preview.siegecore.bosses|" + maxBosses);
        }

        // Event chance grows linearly past its threshold, is capped by invasionEventMaxChance and
        // is shown as a whole percent. A base of 0.10 plus (5 - 2) * 0.05 at level 5 with
        // threshold 2 gives 0.25, shown as 25.
        int chance = 0;
        if (config.invasionEventsEnabled && nextWave >= config.invasionEventFromWave) {
            boolean allowed = base != null && base.infinityMode && config.allowInfinityMode
                ? effectiveLevel >= config.invasionEventFromInfinityLevel
                : effectiveLevel >= config.invasionEventFromStage;
            if (allowed) {
                double value = config.invasionEventChance;
                if (base != null && base.infinityMode && config.allowInfinityMode) {
                    value += Math.max(0, effectiveLevel - config.invasionEventFromInfinityLevel) * config.invasionEventChancePerInfinityLevel;
                } else {
                    value += Math.max(0, effectiveLevel - config.invasionEventFromStage) * config.invasionEventChancePerStage;
                }
                chance = (int) Math.round(100.0D * Math.max(0.0D, Math.min(config.invasionEventMaxChance, value)));
            }
        }
        lines.add("preview.siegecore.event_chance|" + chance);

        if (base != null && base.infinityMode && config.eventCombinationsEnabled && effectiveLevel >= config.eventCombinationFromInfinityLevel) {
            lines.add("preview.siegecore.combo_possible");
        }
        return lines;
    }

    /**
     * Returns a label already translated into the server language, while onlineStatusKey returns
     * the raw key for the client. Both look only at players in the given level.
     */
    private String onlineStatus(class_3218 level, String uuid) {
        for (class_3222 player : level.method_18456()) {
            if (player.method_5667().toString().equals(uuid)) return SiegeTexts.raw(config.serverLanguage, "screen.siegecore.status.online");
        }
        return SiegeTexts.raw(config.serverLanguage, "screen.siegecore.status.offline");
    }

    private String onlineStatusKey(class_3218 level, String uuid) {
        for (class_3222 player : level.method_18456()) {
            if (player.method_5667().toString().equals(uuid)) return "screen.siegecore.status.online";
        }
        return "screen.siegecore.status.offline";
    }
    /**
     * Repairs the core with one of two accepted items, whose amounts come from
     * coreRepairPerDiamond and coreRepairPerIronIngot and then pass through repairAmountForBase.
     * Returns false only when no base is at pos or the item is neither accepted item; refusals for
     * non-members and full cores still return true.
     */
    public boolean handleCoreHeal(class_3222 player, class_2338 pos, class_1799 stack) {
        class_3218 level = player.method_51469();
        Optional<BaseData> maybeBase = store.findAt(level, pos);
        if (maybeBase.isEmpty()) return false;
        BaseData base = maybeBase.get();

        int heal = 0;
        if (stack.method_7909() == class_1802.field_8477) {
            heal = config.coreRepairPerDiamond;
        } else if (stack.method_7909() == class_1802.field_8620) {
            heal = config.coreRepairPerIronIngot;
        } else {
            return false;
        }
        if (!base.isMember(player)) {
            PlayerMessages.sendKey(player, "message.siegecore.repair.only_members");
            return true;
        }

        heal = config.repairAmountForBase(base, heal);

        int effectiveMaxHealth = base.effectiveMaxHealth(config.coreMaxHealth, config.coreArmorHpPerLevel, config.coreLevelBonusHp(base));
        if (base.coreHealth >= effectiveMaxHealth) {
            PlayerMessages.sendKey(player, "message.siegecore.repair.full");
            return true;
        }

        int before = base.coreHealth;
        // The heal is capped at the effective maximum, and the reply reports the real gain: at 490
        // of 500, a heal of 25 reports 10. One item is taken unless the player's ability flag
        // checked below is set.
        base.coreHealth = Math.min(effectiveMaxHealth, base.coreHealth + heal);
        if (!player.method_31549().field_7477) stack.method_7934(1);
        PlayerMessages.sendKey(player, "message.siegecore.repair.done", base.coreHealth - before, base.coreHealth, effectiveMaxHealth);
        store.save();
        return true;
    }

    /**
     * Ore threat goes to the nearest base within baseRadius of the ore, only when the player is a
     * member of it and no siege runs. Blocks worth zero points are ignored.
     */
    public void addThreatFromOreBreak(class_3222 player, class_2680 state, class_2338 orePos) {
        if (player == null || state == null) return;
        int points = config.oreThreatPoints(state.method_26204());
        if (points <= 0) return;
        Optional<BaseData> maybeBase = store.findNearest(player.method_51469(), orePos, config.baseRadius);
        if (maybeBase.isEmpty()) return;
        BaseData base = maybeBase.get();
        if (!base.isMember(player) || base.active) return;
        addThreatPoints(player.method_51469(), base, points);
    }

    /**
     * Only kills of class_1308 instances near a base the killer belongs to count. Points come from
     * the config by the killed entity's type.
     */
    public void addThreatFromMonsterKill(class_3222 player, class_1297 killed) {
        if (player == null || killed == null) return;
        if (!(killed instanceof class_1308)) return;
        Optional<BaseData> maybeBase = store.findNearest(player.method_51469(), killed.method_24515(), config.baseRadius);
        if (maybeBase.isEmpty()) return;
        BaseData base = maybeBase.get();
        if (!base.isMember(player) || base.active) return;
        int points = config.monsterThreatPoints(killed.method_5864());
        if (points > 0) addThreatPoints(player.method_51469(), base, points);
    }

    /**
     * Shared entry for all threat. Nothing is added while a siege runs or is pending, when the
     * team must be online but no member is in this level, or when the core must be open but is
     * walled in. Points are scaled by the base's multiplier and capped: with 100 required, 95 held
     * and 10 added at multiplier 1, threat becomes 100, progress 100, and the pending countdown is
     * prepared.
     */
    private void addThreatPoints(class_3218 level, BaseData base, double points) {
        if (base.active || base.invasionPending) return;
        if (config.generateThreatOnlyWhenTeamOnline && onlineMembersInDimension(level, base) <= 0) return;
        if (config.requireCoreAccessToStart && !hasOpenCoreAccess(level, base)) return;

        double scaledPoints = Math.max(0.0D, points) * config.threatMultiplierForBase(base);
        base.threatPoints = Math.min(config.threatPointsRequired, base.threatPoints + scaledPoints);
        base.progress = Math.min(100.0D, (base.threatPoints / config.threatPointsRequired) * 100.0D);

        if (base.threatPoints >= config.threatPointsRequired) {
            preparePendingInvasion(level, base);
        }
    }

    /**
     * First advances the sieges whose base lies in this level, then every 20th call runs the idle
     * pass over this level's bases. The siege loop removes finished sieges through the iterator
     * while it walks the map.
     */
    private void tickLevel(class_3218 level) {
        Iterator<Map.Entry<String, ActiveSiege>> iterator = activeSieges.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ActiveSiege> entry = iterator.next();
            ActiveSiege siege = entry.getValue();
            BaseData base = findById(entry.getKey());
            if (base != null && base.isInDimension(level)) {
                // With pauseActiveInvasionIfNoTeamOnline set, a siege whose team has no one in
                // this level is paused and not ticked; it is unpaused on the first tick a member
                // is back.
                if (config.pauseActiveInvasionIfNoTeamOnline && onlineMembersInDimension(level, base) <= 0) {
                    siege.setOfflinePaused(level, true);
                    continue;
                } else {
                    siege.setOfflinePaused(level, false);
                }
                // The idle bar is cleared on each tick a siege runs, so no idle bar stays shown
                // during a siege.
                removeThreatBar(base);
                siege.tick(level);
                if (siege.isFinished()) {
                    iterator.remove();
                    store.save();
                }
            }
        }

        // The rest runs once per 20 calls of tick. The per-minute threat rates below are divided
        // by 60, which treats each pass as one second.
        if (tickCounter % 20 != 0) return;

        Iterator<BaseData> baseIterator = store.all().iterator();
        while (baseIterator.hasNext()) {
            BaseData base = baseIterator.next();
            base.normalize();
            if (!base.isInDimension(level)) continue;

            // A missing core block ends the base: its siege is force-stopped and the base is
            // removed through the iterator of store.all(), so that collection's iterator must
            // support removal.
            if (!level.method_8320(base.pos()).method_27852(ModBlocks.SIEGE_CORE)) {
                removeThreatBar(base);
                ActiveSiege siege = activeSieges.remove(base.id);
                if (siege != null) siege.forceStop(level);
                base.active = false;
                baseIterator.remove();
                store.save();
                continue;
            }

            // A base saved as active without an ActiveSiege in memory gets one rebuilt. Either way
            // an active base is skipped here, because the siege loop above handles it.
            if (base.active && !activeSieges.containsKey(base.id)) {
                recoverActiveSiegeIfMissing(level, base, true);
            }
            if (base.active) {
                removeThreatBar(base);
                continue;
            }

            int onlineMembers = onlineMembersInDimension(level, base);
            // If threat needs the team online and no member is in this level, a pending countdown
            // is cancelled rather than paused.
            if (config.generateThreatOnlyWhenTeamOnline && onlineMembers <= 0) {
                if (base.invasionPending) {
                    base.invasionPending = false;
                    base.pendingStartTicks = 0;
                    store.save();
                }
                updateIdleCoreBossBar(level, base);
                continue;
            }
            // Failing the start checks (member count, owner or manager online) cancels a pending
            // countdown only when pausePendingIfBelowMinPlayers is set. Otherwise the countdown
            // stays frozen, because this pass continues before reaching it.
            if (!passesOfflineStartChecks(level, base)) {
                if (base.invasionPending && config.pausePendingIfBelowMinPlayers) {
                    base.invasionPending = false;
                    base.pendingStartTicks = 0;
                    store.save();
                }
                updateIdleCoreBossBar(level, base);
                continue;
            }
            updateIdleCoreBossBar(level, base);

            // A walled-in core keeps the countdown at no less than 1200 ticks and does not count
            // down, so once access returns there are still at least 60 passes of warning.
            if (config.requireCoreAccessToStart && !hasOpenCoreAccess(level, base)) {
                if (base.invasionPending) base.pendingStartTicks = Math.max(base.pendingStartTicks, 20 * 60);
                continue;
            }

            if (base.invasionPending) {
                if (!passesOfflineStartChecks(level, base)) {
                    if (config.pausePendingIfBelowMinPlayers) {
                        base.invasionPending = false;
                        base.pendingStartTicks = 0;
                    } else {
                        base.pendingStartTicks = Math.max(base.pendingStartTicks, 20 * 60);
                    }
                    store.save();
                    updateIdleCoreBossBar(level, base);
                    continue;
                }
                // Counts down 20 ticks per pass; if startSiege refuses, the countdown restarts at
                // 1200 ticks.
                base.pendingStartTicks -= 20;
                if (base.pendingStartTicks <= 0) {
                    boolean started = startSiege(level, base, false);
                    if (!started) base.pendingStartTicks = 20 * 60;
                }
                continue;
            }

            // Idle threat per pass is (passive + perMember * nearby members + perDifficulty *
            // difficulty) / 60. With 6, 3 per member, 2 members, 1 per level and difficulty 4 that
            // is (6 + 6 + 4) / 60, about 0.27 points.
            double nearbyMembers = nearbyMembers(level, base);
            double perSecond = (
                config.passiveThreatPointsPerMinute
                    + config.threatPointsPerNearbyMemberPerMinute * nearbyMembers
                    + config.threatPointsPerDifficultyPerMinute * base.difficulty
            ) / 60.0D;
            addThreatPoints(level, base, perSecond);
            updateIdleCoreBossBar(level, base);
        }
    }

    /**
     * Rebuilds a siege for a base whose saved flag says active but which has no entry in this
     * manager's in-memory map. If the core block is gone, the base is reset to idle instead.
     * Otherwise the threat state is forced to full and ActiveSiege.recovered builds the siege from
     * the base.
     */
    private void recoverActiveSiegeIfMissing(class_3218 level, BaseData base, boolean announce) {
        if (!base.active || activeSieges.containsKey(base.id)) return;
        if (!level.method_8320(base.pos()).method_27852(ModBlocks.SIEGE_CORE)) {
            base.active = false;
            base.invasionPending = false;
            base.pendingStartTicks = 0;
            base.resetActiveInvasionRuntime();
            removeThreatBar(base);
            store.save();
            return;
        }
        base.invasionPending = false;
        base.pendingStartTicks = 0;
        base.progress = 100.0D;
        base.threatPoints = config.threatPointsRequired;
        ActiveSiege siege = ActiveSiege.recovered(config, base);
        activeSieges.put(base.id, siege);
        removeThreatBar(base);
        if (announce) broadcastKey(level, base, "message.siegecore.invasion.recovered");
        store.save();
    }


    /**
     * Refuses when a siege already exists (recovering a lost one first), when the core block is
     * missing, when the start checks fail or when the core is walled in; manual only decides
     * whether refusals are announced. The runtime fields are reset before the ActiveSiege is
     * created, so the new siege reads a clean base.
     */
    private boolean startSiege(class_3218 level, BaseData base, boolean manual) {
        if (base.active && !activeSieges.containsKey(base.id)) {
            recoverActiveSiegeIfMissing(level, base, true);
            if (manual) broadcastKey(level, base, "message.siegecore.invasion.already_active");
            return false;
        }
        if (base.active || activeSieges.containsKey(base.id)) {
            if (manual) broadcastKey(level, base, "message.siegecore.invasion.already_active");
            return false;
        }
        if (!level.method_8320(base.pos()).method_27852(ModBlocks.SIEGE_CORE)) {
            if (manual) broadcastKey(level, base, "message.siegecore.core.missing_saved_position");
            return false;
        }
        if (!passesOfflineStartChecks(level, base)) {
            if (manual) broadcastKey(level, base, offlineProtectionMessageKey(level, base), offlineProtectionMessageArg(level, base));
            return false;
        }
        if (config.requireCoreAccessToStart && !hasOpenCoreAccess(level, base)) {
            if (manual) broadcastKey(level, base, "message.siegecore.invasion.core_blocked", config.coreOpenRadius);
            return false;
        }

        removeThreatBar(base);
        base.difficulty = config.clampDifficulty(base.difficulty);
        if (base.infinityMode && config.allowInfinityMode) {
            base.infinityLevel = config.clampInfinityLevel(Math.max(base.infinityLevel, base.difficulty));
        }
        base.resetActiveInvasionRuntime();
        base.active = true;
        base.invasionPending = false;
        base.pendingStartTicks = 0;
        base.progress = 100.0D;
        base.threatPoints = config.threatPointsRequired;
        // A drained core starts at full health, and health above the current maximum is cut down:
        // with a maximum of 500, 0 becomes 500 and 620 becomes 500.
        if (base.coreHealth <= 0) {
            base.coreHealth = base.effectiveMaxHealth(config.coreMaxHealth, config.coreArmorHpPerLevel, config.coreLevelBonusHp(base));
        }
        base.coreHealth = Math.min(base.effectiveMaxHealth(config.coreMaxHealth, config.coreArmorHpPerLevel, config.coreLevelBonusHp(base)), base.coreHealth);

        ActiveSiege siege = new ActiveSiege(config, base);
        activeSieges.put(base.id, siege);

        int effectiveLevel = config.effectiveLevel(base);
        // Team members in this level are told the effective level, the wave count and the damage
        // multiplier, using the infinity message key when infinity mode applies.
        broadcastKey(level, base, base.infinityMode && config.allowInfinityMode ? "message.siegecore.invasion.start.infinity" : "message.siegecore.invasion.start", effectiveLevel, config.wavesForBase(base), String.format("%.1f", config.damageMultiplierForLevel(effectiveLevel, base.infinityMode && config.allowInfinityMode)));
        playInvasionStartSound(level, base);
        store.save();
        return true;
    }

    /**
     * Plays a sound through a server command at the core's block coordinates for every player
     * within max(baseRadius, 48) blocks, at volume 1 and pitch 0.75.
     */
    private void playInvasionStartSound(class_3218 level, BaseData base) {
        class_2338 pos = base.pos();
        int radius = Math.max(config.baseRadius, 48);
        String command = "execute positioned " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260()
            + " run playsound minecraft:entity.ender_dragon.growl master @a[distance=.." + radius + "] "
            + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " 1 0.75";
        SiegeScoreboard.run(level.method_8503(), command);
    }

    /**
     * Turns full threat into a countdown. If the start checks fail, threat stays full without a
     * countdown; once the checks pass, the idle pass calls addThreatPoints again, which lands here
     * with threat still at the cap.
     */
    private void preparePendingInvasion(class_3218 level, BaseData base) {
        if (base.invasionPending || base.active) return;
        if (!passesOfflineStartChecks(level, base)) {
            base.invasionPending = false;
            base.pendingStartTicks = 0;
            base.threatPoints = config.threatPointsRequired;
            base.progress = 100.0D;
            store.save();
            updateIdleCoreBossBar(level, base);
            return;
        }
        base.invasionPending = true;
        int min = config.pendingInvasionMinDelaySeconds;
        int max = Math.max(min, config.pendingInvasionMaxDelaySeconds);
        // The delay is uniform in whole seconds from min to max inclusive: min 60 and max 120 give
        // nextInt(61), so 60 to 120 seconds, and a max below min is raised to min. The warning
        // states max / 60 minutes, at least 1, so max 120 shows 2 and max 30 shows 1.
        int seconds = min + random.nextInt(Math.max(1, max - min + 1));
        base.pendingStartTicks = seconds * 20;
        base.threatPoints = config.threatPointsRequired;
        base.progress = 100.0D;
        broadcastKey(level, base, "message.siegecore.threat.full", Math.max(1, max / 60));
        playWarningSound(level, base);
        store.save();
    }

    /**
     * Works like the start sound, but with a radius of at least 32 blocks and pitch 0.6.
     */
    private void playWarningSound(class_3218 level, BaseData base) {
        class_2338 pos = base.pos();
        int radius = Math.max(config.baseRadius, 32);
        String command = "execute positioned " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260()
            + " run playsound minecraft:block.note_block.bell master @a[distance=.." + radius + "] "
            + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " 1 0.6";
        SiegeScoreboard.run(level.method_8503(), command);
    }

    /**
     * Refreshes one base's idle threat bar, creating it on first use. The fill is threat /
     * required clamped to 0..1, with required at least 1: 45 of 60 gives 0.75 and 75%. The suffix
     * shows, in priority order, a walled-in core, why full threat is held back, the pending
     * countdown, or the core's health.
     */
    private void updateIdleCoreBossBar(class_3218 level, BaseData base) {
        if (!config.showThreatBossBar) {
            removeThreatBar(base);
            return;
        }
        class_3213 bar = threatBars.computeIfAbsent(base.id, id -> new class_3213(
            SiegeTexts.tr("bossbar.siegecore.threat.title"),
            class_1259.class_1260.field_5782,
            class_1259.class_1261.field_5795
        ));

        double required = Math.max(1.0D, config.threatPointsRequired);
        double threatProgress = Math.max(0.0D, Math.min(1.0D, base.threatPoints / required));
        int percent = (int) Math.round(threatProgress * 100.0D);
        bar.method_5408((float) threatProgress);

        class_2561 suffix;
        if (config.requireCoreAccessToStart && !hasOpenCoreAccess(level, base)) {
            suffix = SiegeTexts.tr("bossbar.siegecore.threat.blocked_suffix", config.coreOpenRadius);
        } else if (!base.invasionPending && base.threatPoints >= config.threatPointsRequired && !passesOfflineStartChecks(level, base)) {
            suffix = offlineProtectionBossbarSuffix(level, base);
        } else if (base.invasionPending) {
            suffix = SiegeTexts.tr("bossbar.siegecore.threat.pending_suffix", Math.max(0, (base.pendingStartTicks + 19) / 20));
        } else {
            suffix = SiegeTexts.tr("bossbar.siegecore.threat.core_suffix", Math.max(0, base.coreHealth), base.effectiveMaxHealth(config.coreMaxHealth, config.coreArmorHpPerLevel, config.coreLevelBonusHp(base)));
        }

        class_5250 name = class_2561.method_43473()
            .method_10852(SiegeTexts.tr("bossbar.siegecore.threat", Math.round(base.threatPoints), config.threatPointsRequired, percent, config.effectiveLevel(base)))
            .method_10852(suffix);
        bar.method_5413(name);

        double radiusSq = config.idleBossBarRadius * config.idleBossBarRadius;
        class_2338 core = base.pos();
        // All viewers are dropped and re-added on each refresh, so only members with the HUD
        // enabled within idleBossBarRadius of the core's block centre keep the bar; distances are
        // compared squared.
        bar.method_14094();
        for (class_3222 player : level.method_18456()) {
            if (!base.isMember(player)) continue;
            if (!base.isHudEnabled(player)) continue;
            if (player.method_5649(core.method_10263() + 0.5D, core.method_10264() + 0.5D, core.method_10260() + 0.5D) <= radiusSq) {
                bar.method_14088(player);
            }
        }
    }

    /**
     * Once the bar is gone from the map, the next updateIdleCoreBossBar builds a new one.
     */
    private void removeThreatBar(BaseData base) {
        class_3213 bar = threatBars.remove(base.id);
        if (bar != null) bar.method_14094();
    }

    /**
     * Three start gates, checked only against players in this level: enough online members, the
     * owner online if required, and a manager online if required.
     */
    private boolean passesOfflineStartChecks(class_3218 level, BaseData base) {
        if (onlineMembersInDimension(level, base) < base.minPlayersToStart) return false;
        if (config.requireOwnerOnlineToStart && !isUuidOnline(level, base.ownerUuid)) return false;
        if (config.requireManagerOnlineToStart && !hasManagerOnline(level, base)) return false;
        return true;
    }

    /**
     * Names the first failing gate in the same order as passesOfflineStartChecks, and returns
     * empty text when all pass.
     */
    private class_2561 offlineProtectionBossbarSuffix(class_3218 level, BaseData base) {
        int online = onlineMembersInDimension(level, base);
        if (online < base.minPlayersToStart) {
            return SiegeTexts.tr("bossbar.siegecore.threat.waiting_players_suffix", online, base.minPlayersToStart);
        }
        if (config.requireOwnerOnlineToStart && !isUuidOnline(level, base.ownerUuid)) {
            return SiegeTexts.tr("bossbar.siegecore.threat.waiting_owner_suffix");
        }
        if (config.requireManagerOnlineToStart && !hasManagerOnline(level, base)) {
            return SiegeTexts.tr("bossbar.siegecore.threat.waiting_manager_suffix");
        }
        return class_2561.method_43473();
    }

    /**
     * Picks the first failing gate in the same order as passesOfflineStartChecks; the member-count
     * key is also the fallback.
     */
    private String offlineProtectionMessageKey(class_3218 level, BaseData base) {
        int online = onlineMembersInDimension(level, base);
        if (online < base.minPlayersToStart) return "message.siegecore.invasion.not_enough_players";
        if (config.requireOwnerOnlineToStart && !isUuidOnline(level, base.ownerUuid)) return "message.siegecore.invasion.owner_offline";
        if (config.requireManagerOnlineToStart && !hasManagerOnline(level, base)) return "message.siegecore.invasion.manager_offline";
        return "message.siegecore.invasion.not_enough_players";
    }

    /**
     * Only the member-count message takes an argument, the required number; the other messages get
     * an empty string.
     */
    private Object offlineProtectionMessageArg(class_3218 level, BaseData base) {
        int online = onlineMembersInDimension(level, base);
        if (online < base.minPlayersToStart) return base.minPlayersToStart;
        return "";
    }

    private boolean isUuidOnline(class_3218 level, String uuid) {
        if (uuid == null || uuid.isBlank()) return false;
        for (class_3222 player : level.method_18456()) {
            if (player.method_5667().toString().equals(uuid)) return true;
        }
        return false;
    }

    /**
     * When managers are listed only they count and the owner is not checked; with no managers, the
     * owner alone meets the gate.
     */
    private boolean hasManagerOnline(class_3218 level, BaseData base) {
        if (base.managerUuids == null || base.managerUuids.isEmpty()) return isUuidOnline(level, base.ownerUuid);
        for (String uuid : base.managerUuids) {
            if (isUuidOnline(level, uuid)) return true;
        }
        return false;
    }

    /**
     * Counts members among the players in this level, wherever they stand in it.
     */
    private int onlineMembersInDimension(class_3218 level, BaseData base) {
        int count = 0;
        for (class_3222 player : level.method_18456()) {
            if (base.isMember(player)) count++;
        }
        return count;
    }

    /**
     * Counts members within baseRadius of the core's block centre, comparing squared distances so
     * no square root is needed.
     */
    private int nearbyMembers(class_3218 level, BaseData base) {
        int count = 0;
        double radiusSq = config.baseRadius * config.baseRadius;
        class_2338 pos = base.pos();
        for (class_3222 player : level.method_18456()) {
            if (!base.isMember(player)) continue;
            if (player.method_5649(pos.method_10263() + 0.5D, pos.method_10264() + 0.5D, pos.method_10260() + 0.5D) <= radiusSq) count++;
        }
        return count;
    }

    /**
     * The radius is clamped to 1..15 and the needed number of directions to 1..4, so a radius of
     * 20 acts as 15 and a direction count of 0 acts as 1. A side counts as open only if its
     * neighbouring cell is passable and connects to the edge.
     */
    private boolean hasOpenCoreAccess(class_3218 level, BaseData base) {
        class_2338 core = base.pos();
        int requiredDistance = Math.max(1, Math.min(15, config.coreOpenRadius));
        int requiredOpenDirections = Math.max(1, Math.min(4, config.coreRequiredOpenDirections));
        int openDirections = 0;

        // Count the horizontal sides of the core that have a passable path out to the required distance.
        class_2350[] directions = new class_2350[] { class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039 };
        for (class_2350 direction : directions) {
            class_2338 start = core.method_10093(direction);
            if (!isCoreAccessPassable(level, start)) continue;
            if (hasPathToCoreAccessEdge(level, core, start, requiredDistance)) {
                openDirections++;
            }
        }

        return openDirections >= requiredOpenDirections;
    }

    /**
     * Breadth-first search over cells at the start's height, stepping only in the four horizontal
     * directions. Distance is the larger of the x and z offsets, so the search stays in a square
     * of side 2 * requiredDistance + 1; reaching any cell at that distance, such as dx 3 and dz 1
     * for radius 3, succeeds. Cells are marked visited before their passability is checked, so
     * each blocked cell is read once.
     */
    private boolean hasPathToCoreAccessEdge(class_3218 level, class_2338 core, class_2338 start, int requiredDistance) {
        Queue<class_2338> queue = new ArrayDeque<>();
        Set<class_2338> visited = new HashSet<>();
        queue.add(start);
        visited.add(start);

        while (!queue.isEmpty()) {
            class_2338 current = queue.poll();
            int dx = Math.abs(current.method_10263() - core.method_10263());
            int dz = Math.abs(current.method_10260() - core.method_10260());
            int horizontalDistance = Math.max(dx, dz);
            if (horizontalDistance >= requiredDistance) return true;

            for (class_2350 direction : new class_2350[] { class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039 }) {
                class_2338 next = current.method_10093(direction);
                int nextDx = Math.abs(next.method_10263() - core.method_10263());
                int nextDz = Math.abs(next.method_10260() - core.method_10260());
                int nextHorizontalDistance = Math.max(nextDx, nextDz);
                if (nextHorizontalDistance > requiredDistance) continue;
                if (!visited.add(next)) continue;
                if (isCoreAccessPassable(level, next)) queue.add(next);
            }
        }

        return false;
    }

    /**
     * A cell counts only if both its block and the block above pass, so a gap one block high does
     * not open a side.
     */
    private boolean isCoreAccessPassable(class_3218 level, class_2338 pos) {
        return isCoreAccessBlockPassable(level, pos) && isCoreAccessBlockPassable(level, pos.method_10084());
    }

    private boolean isCoreAccessBlockPassable(class_3218 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        if (state.method_26215()) return true;
        // Siege defense blocks never count as blocking the core.
        if (isIgnoredCoreAccessBlock(state)) return true;
        // Any other block passes only when the first state check holds and either of the two
        // checks after it holds too.
        return state.method_26227().method_15769() && (state.method_45474() || state.method_26220(level, pos).method_1110());
    }

    /**
     * The six blocks listed match those in defenseShopStack, so a new shop block must be added
     * here as well to stay ignored.
     */
    private boolean isIgnoredCoreAccessBlock(class_2680 state) {
        class_2248 block = state.method_26204();
        return block == ModBlocks.SIEGE_BARRICADE
            || block == ModBlocks.SPIKE_TRAP
            || block == ModBlocks.SLOW_TRAP
            || block == ModBlocks.FLAME_TRAP
            || block == ModBlocks.FROST_TOTEM
            || block == ModBlocks.REPAIR_PYLON;
    }

    /**
     * Nothing runs for a null player or a blank id; otherwise the id is granted in the siegecore
     * namespace by player name.
     */
    private void grantAdvancement(class_3218 level, class_3222 player, String advancementId) {
        if (player == null) return;
        if (advancementId == null || advancementId.isBlank()) return;
        // Server-side advancement granting via the vanilla /advancement grant command.
        SiegeScoreboard.run(level.method_8503(), "advancement grant " + player.method_5820() + " only siegecore:" + advancementId);
    }

    /**
     * Only members present in this level receive the advancement.
     */
    private void grantAdvancementToTeam(class_3218 level, BaseData base, String advancementId) {
        for (class_3222 player : level.method_18456()) {
            if (base.isMember(player)) grantAdvancement(level, player, advancementId);
        }
    }

    /**
     * Orders all bases by highest infinity level, then total kills, then wins, each descending.
     * Bases with no infinity level and no wins are skipped without taking a slot, and numbering
     * counts only the lines shown, up to leaderboardMaxEntries.
     */
    public boolean showTop(class_3222 player) {
        List<BaseData> bases = new ArrayList<>(store.all());
        bases.sort((first, second) -> {
            int cmp = Integer.compare(second.highestInfinityLevel, first.highestInfinityLevel);
            if (cmp != 0) return cmp;
            cmp = Long.compare(second.totalSiegeKills, first.totalSiegeKills);
            if (cmp != 0) return cmp;
            return Integer.compare(second.totalInvasionWins, first.totalInvasionWins);
        });
        PlayerMessages.sendKey(player, "message.siegecore.top.header");
        int shown = 0;
        for (BaseData base : bases) {
            if (shown >= config.leaderboardMaxEntries) break;
            if (base.highestInfinityLevel <= 0 && base.totalInvasionWins <= 0) continue;
            shown++;
            PlayerMessages.sendKey(player, "message.siegecore.top.line", shown, base.ownerName, base.highestInfinityLevel, base.highestInfinityWave, base.totalSiegeKills, base.totalInvasionWins, base.totalInvasionLosses);
        }
        if (shown == 0) PlayerMessages.sendKey(player, "message.siegecore.top.empty");
        return true;
    }

    /**
     * Linear search over the store; returns null when the id is not found.
     */
    private BaseData findById(String id) {
        for (BaseData base : store.all()) {
            if (base.id.equals(id)) return base;
        }
        return null;
    }

    /**
     * Sends a literal, untranslated message with the mod prefix to each member in the level, while
     * broadcastKey below sends a translated key instead.
     */
    private void broadcast(class_3218 level, BaseData base, String message) {
        for (class_3222 player : level.method_18456()) {
            if (base.isMember(player)) {
                player.method_64398(class_2561.method_43470("[SiegeCore] " + message));
            }
        }
    }

    private void broadcastKey(class_3218 level, BaseData base, String key, Object... args) {
        for (class_3222 player : level.method_18456()) {
            if (base.isMember(player)) {
                player.method_64398(SiegeTexts.prefixed(key, args));
            }
        }
    }

    /**
     * Holds one invite: the target base id, the inviter's name and the creation time in epoch
     * milliseconds that acceptInvite checks against the five-minute limit.
     */
    private static final class PendingInvite {
        private final String baseId;
        private final String invitedByName;
        private final long createdAtMillis;

        private PendingInvite(String baseId, String invitedByName, long createdAtMillis) {
            this.baseId = baseId;
            this.invitedByName = invitedByName;
            this.createdAtMillis = createdAtMillis;
        }
    }
}
