-- Tables of the web shop for H2, run on each connection (INIT=RUNSCRIPT in shop/EShop.cfg):
-- tables are made when missing and sample rows added when their key is missing.
-- db/ESDbObject writes every column unquoted by name, numbers as numbers and the rest as text, '' or 0
-- when unset: so only VARCHAR, INTEGER, BIGINT and DOUBLE columns, each with such a default.

CREATE TABLE IF NOT EXISTS EProduct (
    ProdId   VARCHAR(64)      DEFAULT ''  NOT NULL PRIMARY KEY,
    Name     VARCHAR(255)     DEFAULT ''  NOT NULL,
    Price    DOUBLE PRECISION DEFAULT 0   NOT NULL,
    InStock  INTEGER          DEFAULT 0   NOT NULL,
    Weight   DOUBLE PRECISION DEFAULT 0   NOT NULL,
    DeptId   VARCHAR(64)      DEFAULT ''  NOT NULL
);

CREATE TABLE IF NOT EXISTS EDepartment (
    DeptId   VARCHAR(64)      DEFAULT ''  NOT NULL PRIMARY KEY,
    Name     VARCHAR(255)     DEFAULT ''  NOT NULL
);

CREATE TABLE IF NOT EXISTS ECustomer (
    CustId    VARCHAR(64)     DEFAULT ''  NOT NULL PRIMARY KEY,
    FirstName VARCHAR(100)    DEFAULT ''  NOT NULL,
    LastName  VARCHAR(100)    DEFAULT ''  NOT NULL,
    Address   VARCHAR(255)    DEFAULT ''  NOT NULL,
    City      VARCHAR(100)    DEFAULT ''  NOT NULL,
    ZipCode   VARCHAR(20)     DEFAULT ''  NOT NULL,
    Country   VARCHAR(100)    DEFAULT ''  NOT NULL,
    Email     VARCHAR(255)    DEFAULT ''  NOT NULL,
    Password  VARCHAR(100)    DEFAULT ''  NOT NULL
);

-- OrderTime: epoch milliseconds
CREATE TABLE IF NOT EXISTS ECustOrder (
    OrdId        VARCHAR(64)      DEFAULT ''  NOT NULL PRIMARY KEY,
    OrderTime    BIGINT           DEFAULT 0   NOT NULL,
    CustId       VARCHAR(64)      DEFAULT ''  NOT NULL,
    AffId        VARCHAR(64)      DEFAULT ''  NOT NULL,
    TotalPrice   DOUBLE PRECISION DEFAULT 0   NOT NULL,
    Tax          DOUBLE PRECISION DEFAULT 0   NOT NULL,
    Discount     DOUBLE PRECISION DEFAULT 0   NOT NULL,
    DiscountCode VARCHAR(64)      DEFAULT ''  NOT NULL,
    ShippingCost DOUBLE PRECISION DEFAULT 0   NOT NULL,
    Status       VARCHAR(20)      DEFAULT ''  NOT NULL,
    PayStatus    VARCHAR(20)      DEFAULT ''  NOT NULL,
    PayInfo      VARCHAR(1000)    DEFAULT ''  NOT NULL
);
CREATE INDEX IF NOT EXISTS ECustOrder_CustId ON ECustOrder(CustId);

CREATE TABLE IF NOT EXISTS EProdOrder (
    OrdId            VARCHAR(64)      DEFAULT ''  NOT NULL,
    ProdId           VARCHAR(64)      DEFAULT ''  NOT NULL,
    Name             VARCHAR(255)     DEFAULT ''  NOT NULL,
    Qty              INTEGER          DEFAULT 0   NOT NULL,
    Price            DOUBLE PRECISION DEFAULT 0   NOT NULL,
    Options          VARCHAR(4000)    DEFAULT ''  NOT NULL,
    Config           VARCHAR(4000)    DEFAULT ''  NOT NULL,
    DownloadAttempts INTEGER          DEFAULT 0   NOT NULL
);
CREATE INDEX IF NOT EXISTS EProdOrder_OrdId ON EProdOrder(OrdId);

CREATE TABLE IF NOT EXISTS EAffiliate (
    AffId    VARCHAR(64)      DEFAULT ''  NOT NULL PRIMARY KEY,
    Name     VARCHAR(255)     DEFAULT ''  NOT NULL,
    Email    VARCHAR(255)     DEFAULT ''  NOT NULL,
    Password VARCHAR(100)     DEFAULT ''  NOT NULL,
    Miles    DOUBLE PRECISION DEFAULT 0   NOT NULL
);

CREATE TABLE IF NOT EXISTS ECartSaver (
    CartId   VARCHAR(64)      DEFAULT ''  NOT NULL,
    Item     VARCHAR(10000)   DEFAULT ''  NOT NULL,
    Ityp     VARCHAR(1)       DEFAULT ''  NOT NULL
);
CREATE INDEX IF NOT EXISTS ECartSaver_CartId ON ECartSaver(CartId);

-- one column a shipping zone (shop.shippingcost.<zone>.type=WEIGHT_TABLE)
CREATE TABLE IF NOT EXISTS EShippingCost (
    MinWeight DOUBLE PRECISION DEFAULT 0  NOT NULL,
    MaxWeight DOUBLE PRECISION DEFAULT 0  NOT NULL,
    HOME      DOUBLE PRECISION DEFAULT 0  NOT NULL,
    ABROAD    DOUBLE PRECISION DEFAULT 0  NOT NULL
);

MERGE INTO EDepartment d
USING (VALUES ('KITCHEN', 'Kitchen')) s(DeptId, Name)
ON d.DeptId = s.DeptId
WHEN NOT MATCHED THEN INSERT (DeptId, Name) VALUES (s.DeptId, s.Name);

MERGE INTO EProduct p
USING (VALUES
    ('P1', 'Tea pot', 25.00, 10, 1.2, 'KITCHEN'),
    ('P2', 'Cup',      4.50, 100, 0.2, 'KITCHEN'),
    ('P3', 'Kettle',  40.00,  5, 1.5, 'KITCHEN')
) s(ProdId, Name, Price, InStock, Weight, DeptId)
ON p.ProdId = s.ProdId
WHEN NOT MATCHED THEN INSERT (ProdId, Name, Price, InStock, Weight, DeptId)
    VALUES (s.ProdId, s.Name, s.Price, s.InStock, s.Weight, s.DeptId);
