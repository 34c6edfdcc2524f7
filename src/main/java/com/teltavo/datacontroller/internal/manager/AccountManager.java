/*
 * Reads and writes accounts through an account DAO, an account-to-portfolio link DAO and the tag
 * manager, logging any SQLException and rethrowing it as DataException. Saving upserts the account
 * row by name, then brings its portfolio links in line with the account's list, then hands its
 * tags to the tag manager. Reading rebuilds an Account from its row and tags, and adds portfolio
 * names only for a FULL result. A null name fans out over every stored name. Results come back in
 * sorted sets, so entries that sort equal collapse into one.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.AccountDAO;
import com.teltavo.dataaccess.dao.AccountPortfolioDAO;
import com.teltavo.dataaccess.dto.AccountDTO;
import com.teltavo.dataaccess.dto.AccountPortfolioDTO;
import com.teltavo.dataaccess.key.AccountPortfolioKey;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.Tag;
import com.teltavo.model.account.Account;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Data manager for {@link Account} domain objects
 *
 */
public final class AccountManager
  extends AbstractDataManagerUnencryptedTxTemplate<Account>
  implements IDataManagerCacheAware
{
  private static final Logger LOG = Logger.getLogger(AccountManager.class);
  
  private final PortfolioManager portfolioManager_;
  
  private final TagManager tagManager_;
  
  private final AccountDAO accountDAO_;
  
  private final AccountPortfolioDAO accountPortfolioDAO_;
  
  @Inject
  private AccountManager(SqlMapClientProvider sqlMapClientProvider,
                         PortfolioManager portfolioMgr,
                         TagManager tagMgr,
                         AccountDAO accountDAO,
                         AccountPortfolioDAO accountPortfolioDAO)
  {
    super(sqlMapClientProvider);
    
    this.portfolioManager_ = portfolioMgr;
    this.tagManager_ = tagMgr;
    this.accountDAO_ = accountDAO;
    this.accountPortfolioDAO_ = accountPortfolioDAO;
  }
  
  /**
   * Holds no cache of its own, so only the portfolio manager's caches are cleared.
   */
  @Override
  public void clearCaches()
  {
    this.portfolioManager_.clearCaches();
  }

  /**
   * The name is the lookup key: a row found by that name is updated in place, otherwise a new DTO
   * is filled in and saveOrUpdate stores it. Portfolio links and tags are written only after the
   * account row.
   */
  @Override
  protected void executeSave(Account account, String userId, boolean activeTransaction)
  {
    String accountName = account.getName();
    
    try
    {
      AccountDTO dto = this.accountDAO_.findByName(accountName);
      if (dto == null)
      {
        dto = new AccountDTO();
      }
      dto.setName(accountName);
      dto.setDescription(account.getDescription());
      
      this.accountDAO_.saveOrUpdate(dto);
      
      saveAccountPortfolioData(account, userId);
      
      this.tagManager_.saveAccountTags(account, userId, activeTransaction);
    }
    catch (SQLException ex)
    {
      LOG.error(ex.getMessage(), ex);
      throw new DataException("Error saving account " + accountName, ex);
    }
  }

  /**
   * Brings the stored links in line with account.getPortfolios() in two passes. A stored link
   * whose portfolio is still listed is removed from that collection, and one no longer listed is
   * deleted. Whatever is left in the collection is then inserted. Example: the account lists {A,
   * B} and the stored links are {B, C}. B is dropped from the collection, C's link is deleted, and
   * only A is inserted.
   */
  private void saveAccountPortfolioData(Account account, String userId)
    throws SQLException
  {
    Collection<String> portfolioNames = account.getPortfolios();
    String accountName = account.getName();
    
    List<AccountPortfolioDTO> dtos = this.accountPortfolioDAO_.findAllByAccount(accountName);
    
    for (AccountPortfolioDTO dto: dtos)
    {
      String portfolioName = dto.getPortfolioName();
      if (portfolioNames.contains(portfolioName))
      {
        portfolioNames.remove(portfolioName);
      }
      else
      {
        AccountPortfolioKey key = new AccountPortfolioKey();
        key.setAccountName(accountName);
        key.setPortfolioName(portfolioName);
        this.accountPortfolioDAO_.delete(key);
      }    
    }
    
    for (String portfolioName: portfolioNames)
    {
      AccountPortfolioDTO dto = new AccountPortfolioDTO();
      dto.setAccountName(accountName);
      dto.setPortfolioName(portfolioName);
      this.accountPortfolioDAO_.saveOrUpdate(dto);
    }  
  }

  @Override
  protected void executeSaveSet(Set<? extends Account> accounts, String userId, boolean activeTransaction)
  {
    // Each account goes through save one at a time. A DataException on one account leaves the
    // loop, and the accounts after it are not saved.
    for (Account account: accounts)
    {
      save(account, userId, activeTransaction);
      LOG.info("Account " + account.getName() + " saved to database");
    }
  }

  /**
   * With a non-null name the set holds zero or one account, and is empty when no row has that
   * name. A null name means every account: this method is called once for each name returned by
   * getNames, and the results are merged.
   */
  public SortedSet<Account> getSet(String accountName, ResultType resultType, String userId)
  {
    try
    {
      SortedSet<Account> accounts = new TreeSet<Account>();
      
      if (accountName == null)
      {
        Set<String> names = getNames();
        for (String name: names)
        {
          accounts.addAll(getSet(name, resultType, userId));
        }
      }
      else
      {
        AccountDTO dto = this.accountDAO_.findByName(accountName);
        
        if (dto != null)
        {
          Set<Tag> tags = this.tagManager_.getAccountTags(accountName);
          Account account = new Account(dto.getName(), dto.getDescription(), tags);
          
          // Portfolio names are loaded only for FULL. Any other result type returns the account
          // with just its name, description and tags.
          if (resultType == ResultType.FULL)
          {
            Set<String> portfolioNames = getPortfolioNames(accountName);
            for (String portfolioName: portfolioNames)
            {
              account.addPortfolio(portfolioName);
            }
          }
          
          accounts.add(account);
        }
      }
     
      return accounts;
    }
    catch (SQLException ex)
    {
      LOG.error(ex.getMessage(), ex);
      throw new DataException("Error getting account " + accountName, ex);
    }
  }

  /**
   * Looks up by the header's name only, with FULL detail. Returns null when no account has that
   * name, otherwise the single match.
   */
  public Account getFromHeader(Account accountHeader, String userId)
  {
    Set<Account> accounts = getSet(accountHeader.getName(), ResultType.FULL, userId);
    
    if (accounts.isEmpty())
    {
      return null;
    }
    
    return accounts.iterator().next();
  }

  /**
   * Collects the names of all account rows, sorted, with duplicates merged.
   */
  public SortedSet<String> getNames()
  {
    SortedSet<String> names = new TreeSet<String>();
    try
    {
      List<AccountDTO> dtos = this.accountDAO_.findAll();
      for (AccountDTO dto: dtos)
      {
        String accountName = dto.getName();
        names.add(accountName);
      }
      return names;
    }
    catch (SQLException ex)
    {
      LOG.error(ex.getMessage(), ex);
      throw new DataException("Error getting names", ex);
    }
  }

  /**
   * The tag manager maps the tag's name to account names, and each name is loaded through getSet.
   * A name with no account row adds nothing.
   */
  public SortedSet<Account> getSetForTag(Tag tag, ResultType type, String userId)
  {
    try
    {
      SortedSet<Account> accounts = new TreeSet<Account>();
  
      Set<String> accountNames = this.tagManager_.getAccountNamesByTag(tag.getName());
      for (String name: accountNames)
      {
        accounts.addAll(getSet(name, type, userId));
      }
      
      return accounts;
    }
    catch (SQLException ex)
    {
      LOG.error(ex.getMessage(), ex);
      throw new DataException("Error getting accounts for tag " + tag.getName(), ex);
    }
  }

  public SortedSet<String> getNamesForTag(Tag tag)
  {
    try
    {
      return this.tagManager_.getAccountNamesByTag(tag.getName());
    }
    catch (SQLException ex)
    {
      LOG.error(ex.getMessage(), ex);
      throw new DataException("Error getting account names for tag " + tag.getName(), ex);
    }
  }

  /**
   * Returns the {@link Tag}s used on the named {@link Account}
   * 
   * @param name  name of the {@link Account} to get tags for
   * @return {@link Set} of {@link Tag} domain objects
   */
  public Set<Tag> getTagsForName(String name)
  {
    try
    {
      return this.tagManager_.getAccountTags(name);
    }
    catch (SQLException ex)
    {
      LOG.error(ex.getMessage(), ex);
      throw new DataException("Error getting tags for account name " + name, ex);
    }
  }

  /**
   * Returns the portfolio names linked to the account, sorted. The set is empty if the account has
   * no links.
   */
  public SortedSet<String> getPortfolioNames(String accountName)
  {
    try
    {
      SortedSet<String> names = new TreeSet<String>();
      List<AccountPortfolioDTO> dtos = this.accountPortfolioDAO_.findAllByAccount(accountName);
      for (AccountPortfolioDTO dto: dtos)
      {
        names.add(dto.getPortfolioName());
      }
      return names;
    }
    catch (SQLException ex)
    {
      LOG.error(ex.getMessage(), ex);
      throw new DataException("Error getting portfolio names for account " + accountName, ex);
    }
  }
  
  
}
