-- The customer display's region lists (src/main/assets/city.db, CityDatabase; tools/make-city-db.py writes it).
-- Tables as Room makes them from dualscreenadvert/room/entity/{Province,City,Area}.kt (CityDatabase version 3; Room
-- checks a copied file without its identity table against the entities and then adds the table).
-- The places are those of src/main/assets/area.json; numbers are the administrative division codes, the
-- cups numbers (the pickers' item keys) the same codes; aliases and x/y, which nothing reads, are left empty.
CREATE TABLE `t_province` (`province_no` INTEGER NOT NULL, `province_name` TEXT NOT NULL, `aliasp` TEXT NOT NULL,
  `province_cups_no` INTEGER NOT NULL, PRIMARY KEY(`province_no`));
CREATE TABLE `t_city` (`city_no` INTEGER NOT NULL, `city_name` TEXT NOT NULL, `aliasc` TEXT NOT NULL,
  `city_cups_no` INTEGER NOT NULL, `province_no` INTEGER NOT NULL, `x` TEXT NOT NULL, `y` TEXT NOT NULL, PRIMARY KEY(`city_no`));
CREATE TABLE `t_area` (`area_no` INTEGER NOT NULL, `area_name` TEXT NOT NULL, `aliasc` TEXT NOT NULL,
  `area_cups_no` INTEGER NOT NULL, `city_no` INTEGER NOT NULL, `x` TEXT NOT NULL, `y` TEXT NOT NULL, PRIMARY KEY(`area_no`));
INSERT INTO t_province VALUES (110000, '北京市', '', 110000), (310000, '上海市', '', 310000), (330000, '浙江省', '', 330000),
  (440000, '广东省', '', 440000), (510000, '四川省', '', 510000);
INSERT INTO t_city VALUES (110100, '北京市', '', 110100, 110000, '', ''), (310100, '上海市', '', 310100, 310000, '', ''),
  (330100, '杭州市', '', 330100, 330000, '', ''), (330200, '宁波市', '', 330200, 330000, '', ''),
  (440100, '广州市', '', 440100, 440000, '', ''), (440300, '深圳市', '', 440300, 440000, '', ''),
  (510100, '成都市', '', 510100, 510000, '', '');
INSERT INTO t_area VALUES (110101, '东城区', '', 110101, 110100, '', ''), (110105, '朝阳区', '', 110105, 110100, '', ''),
  (310101, '黄浦区', '', 310101, 310100, '', ''), (310115, '浦东新区', '', 310115, 310100, '', ''),
  (330102, '上城区', '', 330102, 330100, '', ''), (330106, '西湖区', '', 330106, 330100, '', ''),
  (330203, '海曙区', '', 330203, 330200, '', ''), (330212, '鄞州区', '', 330212, 330200, '', ''),
  (440104, '越秀区', '', 440104, 440100, '', ''), (440106, '天河区', '', 440106, 440100, '', ''),
  (440304, '福田区', '', 440304, 440300, '', ''), (440305, '南山区', '', 440305, 440300, '', ''),
  (510104, '锦江区', '', 510104, 510100, '', ''), (510107, '武侯区', '', 510107, 510100, '', '');
PRAGMA user_version = 3;
